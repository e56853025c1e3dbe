package com.ams.csf.common;

import java.util.HashMap;

/**
 * Stand-in for the CSF settings framework's preferences (the ERP's settings
 * framework can't be had here): the per-realm getters that the security
 * handler calls. The stand-in keeps one set of settings for every realm.
 */
public interface CSFIPreferences {

	String getLDAPHost(String fsRealm);

	int getLDAPPort(String fsRealm);

	boolean getLDAPEnableSSL(String fsRealm);

	String getLDAPDefaultContext(String fsRealm);

	String getLDAPBaseDN(String fsRealm);

	String getLDAPSearchAttribute(String fsRealm);

	String getLDAPPasswordAttribute(String fsRealm);

	String getLDAPAdminDN(String fsRealm);

	String getLDAPAdminPassword(String fsRealm);

	Object getPreference(String fsRealm, String fsName);

	HashMap<String, String> getAllPreferences();
}
