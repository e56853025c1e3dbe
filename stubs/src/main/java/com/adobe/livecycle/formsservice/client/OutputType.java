package com.adobe.livecycle.formsservice.client;

/**
 * Stand-in for the LiveCycle Forms output types (the LiveCycle forms server can't be had here).
 */
public enum OutputType {
	FullHTMLTags
}
