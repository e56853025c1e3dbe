/*
 * Checks how setErrors places an error block in form data, whether or not the form already has
 * one.
 */
package com.bravorix.gems.adv.livecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LiveCycleUtilTest {

	@Test
	public void setErrorsReplacesTheErrorsBlock() {
		// An existing Errors block is replaced whole by the given content.
		assertEquals("<form1><A>1</A><Errors><ErrorCount>3</ErrorCount></Errors></form1>",
				LiveCycleUtil.setErrors("<form1><A>1</A><Errors><ErrorCount>1</ErrorCount></Errors></form1>",
						"<ErrorCount>3</ErrorCount>"));
	}

	@Test
	public void setErrorsAddsABlockBeforeTheFormEnd() {
		// With no Errors block and null content, a placeholder block with ErrorCount 0 is inserted
		// just before the closing form tag.
		assertEquals("<form1><A>1</A><Errors><FieldParams><FieldName /><ErrorMsg>Page Reserved for Error "
				+ "Messages.</ErrorMsg></FieldParams><ErrorCount>0</ErrorCount></Errors></form1>",
				LiveCycleUtil.setErrors("<form1><A>1</A></form1>", null));
	}
}
