package com.bravorix.gems.adv.security;

/**
 * <p>
 * A failure of an LDAP security operation
 * </p>
 */
public class AMSLDAPSecurityException extends Exception {

	// Code of an expired password
	public static final int PASSWORD_EXPIRED = 4;

	public AMSLDAPSecurityException(String fsMessage) {
		super(fsMessage);
	}

	/**
	 * Returns the message for an error code.
	 * 
	 * @param fiCode
	 *            4 for an expired password; any other code carries the detail
	 * @param fsDetail
	 * @return the message
	 */
	public static String getExceptionMessage(int fiCode, String fsDetail) {
		// Only code 4 gets a fixed message; for any other code the detail is returned as it is,
		// null included.
		if (fiCode == PASSWORD_EXPIRED) {
			return "Your password has expired. Please change your password.";
		}
		return fsDetail;
	}
}
