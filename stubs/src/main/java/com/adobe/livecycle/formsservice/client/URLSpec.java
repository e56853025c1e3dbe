package com.adobe.livecycle.formsservice.client;

/**
 * Stand-in for the LiveCycle Forms URL options (the LiveCycle forms server
 * can't be had here): where the form designs are.
 */
public class URLSpec {

	private String msContentRootURI;

	public void setContentRootURI(String fsContentRootURI) {
		msContentRootURI = fsContentRootURI;
	}

	public String getContentRootURI() {
		return msContentRootURI;
	}
}
