package com.bravorix.gems.adv.common;

import com.ams.csf.common.CSFException;
import com.ams.csf.common.CSFManager;

import org.apache.commons.logging.Log;

/**
 * Security settings, read from the CSF preferences.
 */
public class AMSSecurity {
  private static Log moLog = AMSLogger.getLog(AMSSecurity.class, "Security");

  /**
   * Tells whether LDAP passwords may be changed, by the preference
   * LDAP_PSWD_UPDATE_ALLOWED ("true" or "false").
   *
   * @return false as well when the preferences can't be read.
   */
  public static boolean isLDAPPswdUpdateAllowed() {
    try {
      // parseBoolean gives false for null and for any text but "true" in any case, so only that
      // value allows updates.
      return Boolean.parseBoolean(
          CSFManager.getInstance().getPreferences().getAllPreferences().get("LDAP_PSWD_UPDATE_ALLOWED"));
    }
    catch (CSFException ex) {
      moLog.error("Unable to read the CSF preferences.", ex);
      // A failure to read the preferences denies updates and is logged, not thrown.
      return false;
    }
  }
}
