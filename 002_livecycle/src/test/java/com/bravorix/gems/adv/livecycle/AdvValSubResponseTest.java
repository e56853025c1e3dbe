/*
 * Checks the error XML that a validate or submit response gives a form: which messages it keeps,
 * in what order, and how it escapes their text.
 */
package com.bravorix.gems.adv.livecycle;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class AdvValSubResponseTest {

	@Test
	public void pdfErrorXMLKeepsOnlyErrorsAboveWarnings() {
		// The first argument says 3 failures, but ErrorCount must be 2. The severity 1 warning is
		// dropped, and the severity 2 and severity 4 messages are kept in order, each with its
		// severity. An empty field name becomes an empty FieldName element.
		AdvValSubResponse loResponse = new AdvValSubResponse(3, Arrays.asList(
				new AdvErrorMessage("DOC_HDR", "", "", "A1", "1", "", "Check the date."),
				new AdvErrorMessage("DOC_HDR", "", "DOC_TOT_AM", "A2", "2", "Y", "Over budget."),
				new AdvErrorMessage("DOC_HDR", "", "", "A3", "4", "", "Vendor inactive.")));

		assertEquals("<FieldParams><FieldName>DOC_TOT_AM</FieldName><Severity>2</Severity>"
				+ "<ErrorMsg>Over budget.</ErrorMsg></FieldParams><FieldParams><FieldName/>"
				+ "<Severity>4</Severity><ErrorMsg>Vendor inactive.</ErrorMsg></FieldParams>"
				+ "<ErrorCount>2</ErrorCount>", loResponse.getPDFErrorXML());
	}

	@Test
	public void pdfErrorXMLEscapesFieldAndMessage() {
		// "&" and "<" must be escaped in both the field name and the message, while ">" is left as
		// it is.
		AdvValSubResponse loResponse = new AdvValSubResponse(1, Arrays.asList(
				new AdvErrorMessage("DOC_HDR", "", "R&D_CD", "A2", "4", "", "Amount <= 0 & no lines.")));

		assertEquals("<FieldParams><FieldName>R&amp;D_CD</FieldName><Severity>4</Severity>"
				+ "<ErrorMsg>Amount &lt;= 0 &amp; no lines.</ErrorMsg></FieldParams><ErrorCount>1</ErrorCount>",
				loResponse.getPDFErrorXML());
	}
}
