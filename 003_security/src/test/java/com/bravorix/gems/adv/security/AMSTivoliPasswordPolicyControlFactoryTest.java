/*
 * Checks that the factory turns a control carrying the password policy OID into an
 * AMSTivoliPasswordPolicyResponseControl and decodes its warning and error parts from the BER
 * value.
 */
package com.bravorix.gems.adv.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.naming.ldap.BasicControl;

import org.junit.Test;

public class AMSTivoliPasswordPolicyControlFactoryTest {

	private AMSTivoliPasswordPolicyResponseControl decode(int... fiOctets) {
		byte[] lbValue = new byte[fiOctets.length];
		for (int liIdx = 0; liIdx < fiOctets.length; liIdx++) {
			// The cast keeps the low 8 bits, so values above 0x7F, such as 0xA1, become negative
			// bytes with the same bit pattern.
			lbValue[liIdx] = (byte) fiOctets[liIdx];
		}
		// BasicControl carries only the OID, the criticality and the raw value, which is the shape
		// the factory receives from a directory response.
		return (AMSTivoliPasswordPolicyResponseControl) new AMSTivoliPasswordPolicyControlFactory()
				.getControlInstance(new BasicControl(AMSTivoliPasswordPolicyControl.OID, false, lbValue));
	}

	@Test
	public void decodesAnError() {
		// SEQUENCE { [1] { ENUMERATED 2 } }: ChangeAfterReset
		AMSTivoliPasswordPolicyResponseControl loCtl = decode(0x30, 0x05, 0xA1, 0x03, 0x0A, 0x01, 0x02);

		assertTrue(loCtl.hasError());
		assertFalse(loCtl.hasWarning());
		// With an error present, toString gives that error's user-facing text.
		assertEquals("Password has expired after reset.  Please change your password.", loCtl.toString());
	}

	@Test
	public void decodesGraceLoginsWarning() {
		// SEQUENCE { [0] { [1] { INTEGER 3 } } }
		AMSTivoliPasswordPolicyResponseControl loCtl = decode(0x30, 0x07, 0xA0, 0x05, 0xA1, 0x03, 0x02, 0x01, 0x03);

		assertFalse(loCtl.hasError());
		assertEquals(3, loCtl.getGraceLoginsRemaining());
		// With only a warning, toString reports the remaining grace logins.
		assertEquals("3 grace logins remain", loCtl.toString());
	}

	@Test
	public void decodesAWarningAndAnError() {
		// SEQUENCE { [0] { [1] { INTEGER 3 } } [1] { ENUMERATED 0 } }: PasswordExpired
		AMSTivoliPasswordPolicyResponseControl loCtl = decode(0x30, 0x0C, 0xA0, 0x05, 0xA1, 0x03, 0x02, 0x01, 0x03,
				0xA1, 0x03, 0x0A, 0x01, 0x00);

		// When a warning and an error are both present, each is decoded on its own.
		assertEquals(3, loCtl.getGraceLoginsRemaining());
		assertEquals(0, loCtl.getErrorCode());
	}
}
