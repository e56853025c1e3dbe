package com.adobe.livecycle.formsservice.client;

/**
 * Stand-in for the LiveCycle Forms PDF render options (the LiveCycle forms
 * server can't be had here): the library leaves them at their defaults.
 */
public class PDFFormRenderSpec {
}
