/*
 * Checks how severity and override flag together classify an AdvErrorMessage, by listing which of
 * its four tests hold for each pair of values.
 */
package com.bravorix.gems.adv.livecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdvErrorMessageTest {

	private String rule(String fsSeverity, String fsOverride) {
		AdvErrorMessage loMsg = new AdvErrorMessage("DOC_HDR", "", "DOC_ID", "A1", fsSeverity, fsOverride, "text");
		// The joined text is empty when no test holds. Severity 2 with override "Y" is overridable
		// only, but with a blank override it is hard. Severity 3 with "Y" and the non-numeric
		// severity "x" fall into no kind.
		return (loMsg.isHardError() ? "hard " : "") + (loMsg.isOverridableError() ? "overridable " : "")
				+ (loMsg.isWarning() ? "warning " : "") + (loMsg.isInfo() ? "info " : "");
	}

	@Test
	public void severityAndOverrideDecideTheKindOfMessage() {
		assertEquals("hard ", rule("4", ""));
		assertEquals("hard ", rule("2", " "));
		assertEquals("overridable ", rule("2", "Y"));
		assertEquals("", rule("3", "Y"));
		assertEquals("warning ", rule("1", ""));
		assertEquals("info ", rule("0", ""));
		assertEquals("", rule("x", ""));
	}
}
