package com.bravorix.gems.adv.security;

import javax.naming.ldap.Control;

/**
 * A password policy request control for Tivoli LDAP directory: asks the
 * directory to answer with a password policy response control. It has no
 * value.
 */
public class AMSTivoliPasswordPolicyControl implements Control {

	// LDAP_CONTROL_PWEXPRESP
	public static final String OID = "1.3.6.1.4.1.42.2.27.8.5.1";

	/**
	 * Not critical by default, so a directory that doesn't know this control ignores it rather
	 * than failing the request.
	 */
	private boolean mboolCritical = false;

	public AMSTivoliPasswordPolicyControl() {
	}

	public AMSTivoliPasswordPolicyControl(boolean fboolCritical) {
		mboolCritical = fboolCritical;
	}

	public String getID() {
		return OID;
	}

	public boolean isCritical() {
		return mboolCritical;
	}

	public byte[] getEncodedValue() {
		// null: the request control carries no value.
		return null;
	}
}
