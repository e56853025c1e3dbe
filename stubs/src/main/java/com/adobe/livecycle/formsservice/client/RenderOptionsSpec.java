package com.adobe.livecycle.formsservice.client;

/**
 * Stand-in for the LiveCycle Forms submission options (the LiveCycle forms
 * server can't be had here). The stand-in always answers a submission's XML
 * data, which is what the library asks for, so the options are not kept.
 */
public class RenderOptionsSpec {

	public void setOutputType(OutputType foOutputType) {
	}

	public void setPDF2XDP(boolean fboolPDF2XDP) {
	}

	public void setXMLData(boolean fboolXMLData) {
	}
}
