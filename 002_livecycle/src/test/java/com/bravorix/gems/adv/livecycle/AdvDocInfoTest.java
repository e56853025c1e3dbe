/*
 * Checks that an AMS_DOCUMENT element without DOC_VERS_NO parses with version "0", while its other
 * attributes are read as given.
 */
package com.bravorix.gems.adv.livecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdvDocInfoTest {

	@Test
	public void messageWithoutAVersionIsVersionZero() {
		AdvDocInfo loDoc = new AdvDocInfo(
				"<AMS_DOCUMENT DOC_CD=\"PRC\" DOC_DEPT_CD=\"100\" DOC_ID=\"PRC26000000001\" DOC_IMPORT_MODE=\"UD\"/>");

		assertEquals("PRC26000000001", loDoc.getDocId());
		assertEquals("0", loDoc.getDocVersion());
	}
}
