/*
 * Checks that getTextContent joins the text of an element and of its child elements in document
 * order into one string.
 */
package com.bravorix.gems.adv.livecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLUtilTest {

	@Test
	public void textContentTakesTheTextOfChildElements() throws Exception {
		assertEquals("Vendor V0001234 is inactive.", XMLUtil.getTextContent(
				XMLUtil.getNode(XMLUtil.transformToNode("<A>Vendor <B>V0001234</B> is inactive.</A>"), "/A")));
	}
}
