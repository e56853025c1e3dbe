/*
 * Parses an import reply whose log holds two severity 4 messages, one of them empty.
 * getPDFErrorXML must give one FieldParams per message, each with an empty FieldName and its text
 * escaped again, so "&amp;" stays "&amp;". ErrorCount must be 2, because the empty message is
 * kept.
 */
package com.bravorix.gems.adv.livecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdvImportResponseTest {

	@Test
	public void pdfErrorXMLHasEachMessageEscapedThoughOneBeEmpty() throws Exception {
		AdvImportResponse loResponse = AdvImportResponse.parseXMLResponse(XMLUtil.transformToNode(
				"<AMS_INTEGRATION_MESSAGE><HEADER RETURN_CODE=\"-1\"/><BODY><AMS_LOG>"
						+ "<AMS_MESSAGE Severity=\"4\"/><AMS_MESSAGE Severity=\"4\">Vendor &amp; buyer differ.</AMS_MESSAGE>"
						+ "</AMS_LOG></BODY></AMS_INTEGRATION_MESSAGE>"), false);

		assertEquals("<FieldParams><FieldName/><ErrorMsg></ErrorMsg></FieldParams><FieldParams><FieldName/>"
				+ "<ErrorMsg>Vendor &amp; buyer differ.</ErrorMsg></FieldParams><ErrorCount>2</ErrorCount>",
				loResponse.getPDFErrorXML());
	}
}
