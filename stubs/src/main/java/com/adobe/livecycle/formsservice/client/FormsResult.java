package com.adobe.livecycle.formsservice.client;

import com.adobe.idp.Document;

/**
 * Stand-in for a LiveCycle Forms result (the LiveCycle forms server can't be
 * had here): a rendered document or a submission's text.
 */
public class FormsResult {

	private Document moOutputContent;

	private String msOutputString;

	FormsResult(Document foOutputContent, String fsOutputString) {
		moOutputContent = foOutputContent;
		msOutputString = fsOutputString;
	}

	public Document getOutputContent() {
		return moOutputContent;
	}

	public String getOutputString() {
		return msOutputString;
	}
}
