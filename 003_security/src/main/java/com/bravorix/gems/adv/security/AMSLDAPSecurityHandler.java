package com.bravorix.gems.adv.security;

/**
 * <p>
 * The operations through which the security layer verifies and maintains
 * users in an LDAP directory
 * </p>
 */
public abstract class AMSLDAPSecurityHandler {

	/**
	 * Authenticate a user in LDAP
	 * 
	 * @return true when the password is right
	 * @throws AMSLDAPSecurityException
	 */
	public abstract boolean verifyUserLoginToLDAP(String fsUserSecRealm, String fsUserID, String fsPassword)
			throws AMSLDAPSecurityException;

	/**
	 * Change a user's LDAP password, also one that has expired
	 * 
	 * @throws AMSLDAPSecurityException
	 */
	public abstract void changePassword(String fsUserSecRealm, String fsUserID, String fsOldPassword,
			String fsNewPassword) throws AMSLDAPSecurityException;

	/**
	 * Set a user's LDAP password as the administrator
	 * 
	 * @throws AMSLDAPSecurityException
	 */
	public abstract void changeLDAPUserPswd(String fsUserSecRealm, String fsUserID, String fsNewPassword)
			throws AMSLDAPSecurityException;

	/**
	 * Add user to LDAP
	 * 
	 * @throws AMSLDAPSecurityException
	 */
	public abstract void addLDAPUser(String fsUserSecRealm, String fsUserID, String fsUserPassword)
			throws AMSLDAPSecurityException;
}
