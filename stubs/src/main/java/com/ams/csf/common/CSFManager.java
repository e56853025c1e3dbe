package com.ams.csf.common;

import com.ams.csf.global.CSFGlobalException;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for the CSF settings framework (the ERP's settings framework can't
 * be had here). The preferences come from the properties file that the system
 * property csf.preferences names, read anew each time they are asked for; a
 * getter for a setting that the file lacks throws CSFGlobalException.
 */
public class CSFManager {

	private static final CSFManager INSTANCE = new CSFManager();

	public static CSFManager getInstance() {
		return INSTANCE;
	}

	public CSFIPreferences getPreferences() throws CSFException {
		String lsFile = System.getProperty("csf.preferences");
		Properties loProps = new Properties();
		try (Reader loIn = new FileReader(String.valueOf(lsFile))) {
			loProps.load(loIn);
		} catch (IOException loExp) {
			throw new CSFException("Cannot read the preferences file " + lsFile
					+ " that the system property csf.preferences names.", loExp);
		}
		return new Preferences(loProps);
	}

	private static class Preferences implements CSFIPreferences {

		private Properties moProps;

		Preferences(Properties foProps) {
			moProps = foProps;
		}

		private String get(String fsName) {
			String lsValue = moProps.getProperty(fsName);
			if (lsValue == null) {
				throw new CSFGlobalException("No preference " + fsName + ".");
			}
			return lsValue;
		}

		public String getLDAPHost(String fsRealm) {
			return get("LDAP_HOST");
		}

		public int getLDAPPort(String fsRealm) {
			return Integer.parseInt(get("LDAP_PORT"));
		}

		public boolean getLDAPEnableSSL(String fsRealm) {
			return Boolean.parseBoolean(get("LDAP_ENABLE_SSL"));
		}

		public String getLDAPDefaultContext(String fsRealm) {
			return get("LDAP_DEFAULT_CONTEXT");
		}

		public String getLDAPBaseDN(String fsRealm) {
			return get("LDAP_BASE_DN");
		}

		public String getLDAPSearchAttribute(String fsRealm) {
			return get("LDAP_SEARCH_ATTRIBUTE");
		}

		public String getLDAPPasswordAttribute(String fsRealm) {
			return get("LDAP_PASSWORD_ATTRIBUTE");
		}

		public String getLDAPAdminDN(String fsRealm) {
			return get("LDAP_ADMIN_DN");
		}

		public String getLDAPAdminPassword(String fsRealm) {
			return get("LDAP_ADMIN_PASSWORD");
		}

		public Object getPreference(String fsRealm, String fsName) {
			return get(fsName);
		}

		public HashMap<String, String> getAllPreferences() {
			HashMap<String, String> loAll = new HashMap<>();
			for (String lsName : moProps.stringPropertyNames()) {
				loAll.put(lsName, moProps.getProperty(lsName));
			}
			return loAll;
		}
	}
}
