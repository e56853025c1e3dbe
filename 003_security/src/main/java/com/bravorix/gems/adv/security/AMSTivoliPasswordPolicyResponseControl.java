package com.bravorix.gems.adv.security;

/**
 * A password policy response control for Tivoli LDAP directory that is
 * returned from the server and decoded from its ASN.1 BER encoded form.
 */

public class AMSTivoliPasswordPolicyResponseControl extends
		AMSTivoliPasswordPolicyControl {

	// Constant for Warning
	public static final int ERROR_NONE = -1;
	/**
	 * Both sentinels are -1. Real values are 0 to 2147483647, so -1 never collides with one.
	 */
	public static final int WARNINGS_DEFAULT = -1;

	// Byte array to read from LDAP
	private byte[] encodedValue;

	// Instance variables to store values read from LDAP
	private int errorCode = ERROR_NONE;
	private int timeBeforeExpiration = WARNINGS_DEFAULT;
	private int graceLoginsRemaining = WARNINGS_DEFAULT;

	// Array to hold error messages from LDAP
	private final static String[] errorText = { "Your password has expired. ",
		"Your user ID is locked. ",
		"Password has expired after reset.  Please change your password.",
		"Password modification is not allowed.",
		"Old password must be supplied for changing password.",
		"Password contains invalid syntax.  Please re-enter your password.",
		"Password is too short.  Please re-enter your password.",		
		"Password is too young.  Please re-enter your password.",
		"The new password was used previously." };

	/**
	 * Returns number of logins remaining.
	 * 
	 * If this method returns a positive number, the users password is about to
	 * expire, and will stop working after the returned number of logins. If
	 * this method returns zero, this is the last login with this password.
	 * 
	 * @return -1 if estimation isn't available. The number of loggings with
	 *         remaining to expire the password
	 */
	public int getGraceLoginsRemaining() {
		return graceLoginsRemaining;
	}

	/**
	 * Set grace logins remaining.
	 * 
	 * @param graceLoginsRemaining
	 *            the grace logins remaining
	 */
	protected void setGraceLoginsRemaining(int graceLoginsRemaining) {
		this.graceLoginsRemaining = graceLoginsRemaining;
	}

	/**
	 * Returns number of seconds before this password expires.
	 * 
	 * If this method returns a positive number, the user's password is about to
	 * expire in a given number of seconds.
	 * 
	 * @return -1 if estimation isn't available. A positive number of the time
	 *         in seconds before expiration.
	 */
	public int getTimeBeforeExpiration() {
		return timeBeforeExpiration;
	}

	/**
	 * Sets the time the password expires in seconds.
	 * 
	 * @param timeBeforeExpiration
	 *            the time before expiration
	 */
	protected void setTimeBeforeExpiration(int timeBeforeExpiration) {
		this.timeBeforeExpiration = timeBeforeExpiration;
	}

	/**
	 * Return the full response control in binary BER as an array of bytes.
	 * 
	 * @return encodedValue
	 */
	@Override
	public byte[] getEncodedValue() {

		// Returns the stored array itself, not a copy.
		return encodedValue;
	}

	/**
	 * Sets encoded value
	 * 
	 * @param value
	 */
	protected void setEncodedValue(byte[] value) {
		this.encodedValue = value;
	}

	/**
	 * Returns the error code.
	 * 
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Sets the error code.
	 * 
	 * @param code
	 *            the error code
	 */
	protected void setErrorCode(int code) {
		errorCode = code;
	}

	/**
	 * Determines whether the bind operation returned an error.
	 * 
	 * @return true if an error code is present, false otherwise.
	 */
	public boolean hasError() {
		return getErrorCode() != ERROR_NONE;
	}

	/**
	 * Determines whether the bind operation returned a warning.
	 * 
	 * @return true if a warning code is present, false otherwise.
	 */
	public boolean hasWarning() {
		return graceLoginsRemaining != WARNINGS_DEFAULT
				|| timeBeforeExpiration != WARNINGS_DEFAULT;
	}

	/**
	 * Returns a textual interpretation of the present warning and error, if
	 * present.
	 * 
	 * @return a String describing the response control.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		if (hasError()) {
			// Indexed by the ENUMERATED order, so 0 is PasswordExpired and 8 is PasswordInHistory.
			// A code outside 0 to 8 throws ArrayIndexOutOfBoundsException. The handler matches on
			// the text "Your password has expired. " and on "expir", so these strings must stay in
			// step with it.
			sb.append(errorText[errorCode]);
		}
		// Parts are joined without separators. For example, error 0 with 2 grace logins gives
		// "Your password has expired. 2 grace logins remain".
		if (graceLoginsRemaining != WARNINGS_DEFAULT) {
			sb.append(graceLoginsRemaining + " grace logins remain");
		}
		if (timeBeforeExpiration != WARNINGS_DEFAULT) {
			sb.append("Time before expiration is "+timeBeforeExpiration);
		}
		return sb.toString();
	}
}
