/*
 * Checks, changes and creates user entries in an LDAP directory, building each user's DN from
 * per-realm preferences as search attribute, escaped user ID and base DN. Logins bind as the user
 * through openLoginContext, while password changes and user creation bind with the realm's admin
 * DN through openAdminLoginContext. Every bind and update sends the password policy request
 * control, and the control factory named in the environment turns the server's reply into a
 * response control. When an LDAP call fails, handleRespControls reads those response controls and
 * throws their text, so directory policy errors reach callers as AMSLDAPSecurityException
 * messages. Contexts are closed through closeContext, in finally blocks or right after a
 * successful login.
 */
package com.bravorix.gems.adv.security;

import com.ams.csf.common.CSFException;
import com.ams.csf.common.CSFIPreferences;
import com.ams.csf.common.CSFManager;
import com.ams.csf.global.CSFGlobalException;
import com.bravorix.gems.adv.common.AMSLogger;
import com.bravorix.gems.adv.common.AMSSecurity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;

import org.apache.commons.logging.Log;

/**
 * <p>
 * This class can be used to verify user information in LDAP
 * </p>
 */
public class AMSTivoliLDAPSecurityHandler extends AMSLDAPSecurityHandler {

	/**
	 * Each failure path here logs the underlying exception with this logger before replacing it
	 * with a new AMSLDAPSecurityException that carries no cause, so the original stack trace is
	 * only in the log.
	 */
	private static Log moLog = AMSLogger.getLog(AMSTivoliLDAPSecurityHandler.class, "Security");
	
	/**
	 * Authenticate a user in LDAP
	 * 
	 * @param fsUserID
	 * @param fsPassword
	 * @return boolean
	 * @throws AMSLDAPSecurityException
	 */
	public boolean verifyUserLoginToLDAP(String fsUserSecRealm, String fsUserID, String fsPassword) throws AMSLDAPSecurityException {
		
		boolean lboolLoginSuccess = false;
		try {
			CSFIPreferences loPrefs = CSFManager.getInstance().getPreferences();
			Control loCtls[] = new Control[1];
			loCtls[0] = new AMSTivoliPasswordPolicyControl(true);
				
			// Builds the user's DN from realm preferences; for example search attribute uid, user
			// ID a,b and base DN o=corp give uid=a\,b,o=corp, because Rdn.escapeValue escapes the
			// comma so the whole ID stays one RDN value.
			String lsUserDN = loPrefs.getLDAPSearchAttribute(fsUserSecRealm) + "="
					+ Rdn.escapeValue(fsUserID) + "," + loPrefs.getLDAPBaseDN(fsUserSecRealm);
			// Binds as that user; a failed bind makes openLoginContext throw through
			// handleRespControls, and the catch below turns that into an expired or
			// invalid-credentials message.
			LdapContext loCtx = openLoginContext(fsUserSecRealm, lsUserDN, fsPassword, loCtls);

			// The context is only needed to prove that the bind worked, so it is closed at once.
			if (loCtx != null) {
				lboolLoginSuccess = true;
				closeContext(loCtx);
			} else {
				lboolLoginSuccess = false;
			}
		} catch (CSFException loCSFExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		} catch (AMSLDAPSecurityException loExp) {
			moLog.error("Unexpected error encountered while processing. ",loExp);
			// Any AMSLDAPSecurityException, including the empty-password and preference failures
			// raised inside openLoginContext, is narrowed to two outcomes by looking for "expir"
			// in its text.
			String lsExpMsg = loExp.getMessage();
			// The response control texts for error codes 0 ("Your password has expired. ") and 2
			// ("Password has expired after reset...") both contain "expir", so both become
			// PASSWORD_EXPIRED; a locked account (code 1) falls through to the generic message.
			if ((lsExpMsg != null) && ((lsExpMsg.indexOf("expir") >= 0) || (lsExpMsg.indexOf("EXPIR") >= 0))) {
				throw new AMSLDAPSecurityException(AMSLDAPSecurityException.getExceptionMessage(
								AMSLDAPSecurityException.PASSWORD_EXPIRED, null));
			} else {
				// Every other failure is reported as a bad user name/password combination with
				// code 1, without saying which part was wrong.
				throw new AMSLDAPSecurityException(AMSLDAPSecurityException.getExceptionMessage(
								1,"Invalid User Name/Password combination."));
			}
		}
		return lboolLoginSuccess;
	}
	
	/**
	 * Change LDAP Password
	 * 
	 * @param fsUserSecRealm
	 * @param fsUserID
	 * @param fsOldPassword
	 * @param fsNewPassword
	 * @throws AMSLDAPSecurityException
	 */
	public void changePassword(String fsUserSecRealm, String fsUserID, String fsOldPassword,
			String fsNewPassword) throws AMSLDAPSecurityException {

		//if config settings allow performing password update, continue further, otherwise, comeback
		if(!AMSSecurity.isLDAPPswdUpdateAllowed()){
				return;
		}	
					
		boolean lboolvalidLDAPUser = false;
		LdapContext loCtx = null;
		
		try {
			// Re-checks the old password by binding as the user; an expired password still lets
			// the change go ahead through the catch below.
			lboolvalidLDAPUser = verifyUserLoginToLDAP(fsUserSecRealm, fsUserID, fsOldPassword);	
		} catch (AMSLDAPSecurityException foException) {
			String lsExpMsg = foException.getMessage();
			// This relies on the PASSWORD_EXPIRED message built in verifyUserLoginToLDAP
			// containing this exact text; any other failure, or different wording, rejects the
			// change as bad credentials.
			if ((lsExpMsg != null) && (lsExpMsg.indexOf("Your password has expired. ") >= 0)) {
				lboolvalidLDAPUser = true;
			} else {
				throw new AMSLDAPSecurityException(AMSLDAPSecurityException.getExceptionMessage(
								1,"Invalid User Name/Password combination."));
			}			
		}
		try{
			//old password is valid (or only expired), continue with the password change
			if(lboolvalidLDAPUser){
				CSFIPreferences loPrefs = CSFManager.getInstance().getPreferences();
				Control loCtls[] = new Control[1];
				loCtls[0] = new AMSTivoliPasswordPolicyControl(true);
				
				String lsAdminDN = loPrefs.getLDAPAdminDN(fsUserSecRealm);
				String lsAdminPswd = loPrefs.getLDAPAdminPassword(fsUserSecRealm);
				
				// The update runs under the realm's admin DN, so it can proceed even when the
				// user's own bind was refused as expired; openAdminLoginContext throws instead of
				// returning null, so loCtx is set from here on.
				loCtx = openAdminLoginContext(fsUserSecRealm, lsAdminDN, lsAdminPswd, loCtls);
				try {
					// The constructor used the array only as connection controls for its bind;
					// setting it here makes the later modify requests carry the policy control as
					// well.
					loCtx.setRequestControls(loCtls);

					//change password for the user
					ModificationItem loMods[] = new ModificationItem[1];
					Attribute loModAttrib = new BasicAttribute(loPrefs.getLDAPPasswordAttribute(fsUserSecRealm), fsNewPassword);
					loMods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,loModAttrib);

					String lsUserDN = loPrefs.getLDAPSearchAttribute(fsUserSecRealm) + "="
							+ Rdn.escapeValue(fsUserID) + "," + loPrefs.getLDAPBaseDN(fsUserSecRealm);
					// REPLACE_ATTRIBUTE overwrites every value of the password attribute with the
					// new password in a single modify request.
					loCtx.modifyAttributes(lsUserDN, loMods);
				} catch (NamingException loNamingExp) {
					// With false, handleRespControls always throws, using the policy error text
					// when present (code 8 gives "The new password was used previously. "), so the
					// expiry reset below is skipped whenever the password change fails.
					moLog.error("Unexpected error encountered while processing. ",loNamingExp);
					//handle unexpected responsecontrol
					handleRespControls(loCtx, false);
				}
				//once password has been updated, now reset the expired password attribute as well
				try{
					// The expiry attribute's name and reset value come from realm preferences, and
					// this second modify runs only after the new password has been stored.
					String lsPassExpAttrName = (String)loPrefs.getPreference(fsUserSecRealm,"EXPIRED_PWD_ATTRIBUTE_NAME");
					String lsPassExpAttrResetVal = (String)loPrefs.getPreference(fsUserSecRealm,"EXPIRED_PWD_ATTRIBUTE_RESET_VALUE");
					
					ModificationItem loMods[] = new ModificationItem[1];
					Attribute loModAttrib = new BasicAttribute(lsPassExpAttrName, lsPassExpAttrResetVal);
					loMods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,loModAttrib);

					String lsUserDN = loPrefs.getLDAPSearchAttribute(fsUserSecRealm) + "="
							+ Rdn.escapeValue(fsUserID) + "," + loPrefs.getLDAPBaseDN(fsUserSecRealm);
					loCtx.modifyAttributes(lsUserDN, loMods);
				}catch (NamingException loNamingExp) {
					moLog.error("Unexpected error encountered while processing. ",loNamingExp);
					//handle unexpected responsecontrol
					handleRespControls(loCtx, false);
				}	
			}
		} catch (CSFException loCSFExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		}catch (CSFGlobalException loCSFGlobalExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFGlobalExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		} finally {
			// closeContext accepts the null that is left when no admin context was opened, for
			// example when the old password check returned false or openAdminLoginContext threw.
			closeContext(loCtx);
		}
	}

	/**
	 * method updates the LDAP password of the user
	 * 
	 * @param fsUserSecRealm
	 * @param fsUserID
	 * @param fsNewPassword
	 * @throws AMSLDAPSecurityException
	 */

	public void changeLDAPUserPswd(String fsUserSecRealm, String fsUserID,
			String fsNewPassword) throws AMSLDAPSecurityException {

		//if config settings allow performing password update, continue further, otherwise, comeback
		if(!AMSSecurity.isLDAPPswdUpdateAllowed()){
			return;
		}		
		try {
			// Get CSF Prefenreces
			CSFIPreferences loPrefs = CSFManager.getInstance().getPreferences();
			
			Control loCtls[] = new Control[1];
			loCtls[0] = new AMSTivoliPasswordPolicyControl(true);
			
			String lsAdminDN = loPrefs.getLDAPAdminDN(fsUserSecRealm);
			String lsAdminPswd = loPrefs.getLDAPAdminPassword(fsUserSecRealm);
			
			// Unlike changePassword, no old password is checked here; the new value is written
			// straight away under the admin DN.
			LdapContext loCtx = openAdminLoginContext(fsUserSecRealm, lsAdminDN, lsAdminPswd, loCtls);

			try {
				loCtx.setRequestControls(loCtls);
				ModificationItem loMods[] = new ModificationItem[1];
				Attribute loModAttrib = new BasicAttribute(loPrefs.getLDAPPasswordAttribute(fsUserSecRealm),fsNewPassword);
				loMods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,loModAttrib);

				String lsUserDN = loPrefs.getLDAPSearchAttribute(fsUserSecRealm) + "="
						+ Rdn.escapeValue(fsUserID) + "," + loPrefs.getLDAPBaseDN(fsUserSecRealm);
				loCtx.modifyAttributes(lsUserDN, loMods);
			} catch (NamingException loNamingExp) {
				// As in changePassword, a failed modify always ends in an AMSLDAPSecurityException
				// from handleRespControls, carrying any policy error such as "Password is too
				// short.  Please re-enter your password."
				moLog.error("Unexpected error encountered while processing. ",loNamingExp);
				// handle unexpected responsecontrol
				handleRespControls(loCtx, false);
			} finally {
				closeContext(loCtx);
			}
		} catch (CSFException loCSFExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		} catch (CSFGlobalException loCSFGlobalExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFGlobalExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		}
	}

	/**
	 * Add user to LDAP
	 * 
	 * @param fsUserID
	 * @param fsUserPassword
	 * @throws AMSLDAPSecurityException
	 */
	public void addLDAPUser(String fsUserSecRealm, String fsUserID, String fsUserPassword) throws AMSLDAPSecurityException {

		String lsUserDN = "";
		try {
			// Get CSF Prefenreces
			CSFIPreferences loPrefs = CSFManager.getInstance().getPreferences();
			
			Control loCtls[] = new Control[1];
			loCtls[0] = new AMSTivoliPasswordPolicyControl(true);

			String lsAdminDN = loPrefs.getLDAPAdminDN(fsUserSecRealm);
			String lsAdminPswd = loPrefs.getLDAPAdminPassword(fsUserSecRealm);
			
			LdapContext loCtx = openAdminLoginContext(fsUserSecRealm, lsAdminDN, lsAdminPswd, loCtls);

			try {
				loCtx.setRequestControls(loCtls);
				// The new entry's DN follows the same pattern as the login DN, so the added user
				// can later be found by verifyUserLoginToLDAP.
				lsUserDN = loPrefs.getLDAPSearchAttribute(fsUserSecRealm) + "="
						+ Rdn.escapeValue(fsUserID) + "," + loPrefs.getLDAPBaseDN(fsUserSecRealm);

				//create attributes for the new context			
				Attributes laAttributes = new BasicAttributes();
				Attribute loAttrib;
				// The naming attribute holds the raw user ID, matching the RDN value, while the DN
				// itself holds the escaped form.
				loAttrib = new BasicAttribute(loPrefs.getLDAPSearchAttribute(fsUserSecRealm), fsUserID);
				laAttributes.put(loAttrib);	
				
				loAttrib = new BasicAttribute(loPrefs.getLDAPPasswordAttribute(fsUserSecRealm), fsUserPassword);
				laAttributes.put(loAttrib);			
				
				// cn and sn are both filled with the user ID, because no name data is passed in.
				loAttrib = new BasicAttribute("cn", fsUserID);
				laAttributes.put(loAttrib);	
				
				loAttrib = new BasicAttribute("sn", fsUserID);
				laAttributes.put(loAttrib);	
				
				//Add all the object classes in the attribute object
				HashMap hmPreferences = loPrefs.getAllPreferences();
				// The object class list is read from the global preference map rather than per
				// realm; it must be present, because a null value makes the StringTokenizer
				// constructor throw.
				String lsObjectClass = (String)hmPreferences.get("LIST_OBJECT_CLASSES");

				//read the comma separated list of objectClasses
				StringTokenizer lstObjectClass = new StringTokenizer(lsObjectClass, ",");
				while (lstObjectClass.hasMoreTokens()){
					loAttrib = new BasicAttribute("objectclass", lstObjectClass.nextToken());
					laAttributes.put(loAttrib);	
				}
				//create new context in LDAP
				loCtx.createSubcontext(lsUserDN,laAttributes).close();
			} catch (NamingException loNamingExp) {
				moLog.error("Unexpected error encountered while processing. ",loNamingExp);
				// handle unexpected responsecontrol
				handleRespControls(loCtx, false);
			} finally {
				closeContext(loCtx);
			}
		} catch (CSFException loExp) {
			moLog.error("Unexpected error encountered while processing. ",loExp);
			// Only preference failures get this message; LDAP failures surface from
			// handleRespControls or from openAdminLoginContext instead.
			throw new AMSLDAPSecurityException("Failed to add user, please verify the password entered.");
		} catch (CSFGlobalException loExp) {
			moLog.error("Unexpected error encountered while processing. ",loExp);
			throw new AMSLDAPSecurityException("Failed to add user, please verify the password entered.");
		}
	}
	
	/**
	 * Open LDAP context
	 * 
	 * @param fsUserDN
	 * @param fsPassword
	 * @return LdapContext
	 * @throws AMSLDAPSecurityException
	 */
	private LdapContext openLoginContext(String fsUserSecRealm, String fsUserDN, String fsPassword, Control foCtls[]) throws AMSLDAPSecurityException {
		LdapContext loCtx = null;

		String lsProto = "ldap://";

		// A simple bind with an empty password would be an unauthenticated one
		if (fsPassword == null || fsPassword.length() == 0) {
			throw new AMSLDAPSecurityException("Failed to authenticate user in LDAP");
		}

		try {
			// Get CSF Prefereneces
			CSFIPreferences loPrefs = CSFManager.getInstance().getPreferences();

			if (loPrefs.getLDAPEnableSSL(fsUserSecRealm)) {
				lsProto = "ldaps://";
			}
			
			//Set up context for opening LDAP connection with Tivoli Directory
			Hashtable loEnv = new Hashtable();

			loEnv.put(Context.INITIAL_CONTEXT_FACTORY, loPrefs.getLDAPDefaultContext(fsUserSecRealm));
			loEnv.put(Context.PROVIDER_URL, lsProto + loPrefs.getLDAPHost(fsUserSecRealm)
					+ ":" + loPrefs.getLDAPPort(fsUserSecRealm));
			// Makes JNDI pass response controls through AMSTivoliPasswordPolicyControlFactory, so
			// the policy reply arrives as an AMSTivoliPasswordPolicyResponseControl whose toString
			// gives readable text.
			loEnv.put("java.naming.factory.control","com.bravorix.gems.adv.security.AMSTivoliPasswordPolicyControlFactory");
			
			// The environment holds no credentials yet, so no user bind happens at this point.
			loCtx = new InitialLdapContext(loEnv, null);
			loCtx.setRequestControls(foCtls);
			
			// Credentials are added to the live context and applied by reconnect, so the bind
			// request itself carries the policy control, and its response controls stay readable
			// on loCtx if the bind fails.
			loCtx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
			loCtx.addToEnvironment(Context.SECURITY_PRINCIPAL, fsUserDN);
			loCtx.addToEnvironment(Context.SECURITY_CREDENTIALS, fsPassword);
			loCtx.reconnect(foCtls);
			return loCtx;
		} catch (CSFException loCSFExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		} catch (CSFGlobalException loCSFGlobalExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFGlobalExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		} catch (NamingException loNamingExp) {
			// A NamingException here, such as a refused bind, makes handleRespControls throw with
			// the policy text read from loCtx; if the constructor failed, loCtx is null and the
			// message is "Failed to authenticate user in LDAP". The finally block still closes the
			// context.
			moLog.error("Unexpected error encountered while processing. ",loNamingExp);
			// handle unexpected responsecontrol
			try {
				handleRespControls(loCtx, false);
			} finally {
				closeContext(loCtx);
			}
			return null;
		}
	}
	
	/**
	 * Open LDAP context
	 * 
	 * @param fsAdminDN
	 * @param fsPassword
	 * @return LdapContext
	 * @throws AMSLDAPSecurityException
	 */
	private LdapContext openAdminLoginContext(String fsUserSecRealm, String fsAdminDN, String fsPassword, Control foCtls[]) throws AMSLDAPSecurityException {
		
		String lsProto = "ldap://";
		try {
			// Get CSF Prefereneces
			CSFIPreferences loPrefs = CSFManager.getInstance().getPreferences();

			if (loPrefs.getLDAPEnableSSL(fsUserSecRealm)) {
				lsProto = "ldaps://";
			}
			// set up context to open LDAP connection
			Hashtable loEnv = new Hashtable();
			loEnv.put(Context.INITIAL_CONTEXT_FACTORY, loPrefs.getLDAPDefaultContext(fsUserSecRealm));
			loEnv.put(Context.PROVIDER_URL, lsProto + loPrefs.getLDAPHost(fsUserSecRealm)
					+ ":" + loPrefs.getLDAPPort(fsUserSecRealm));
			// Here the admin credentials go straight into the environment, so the constructor
			// binds at once and a wrong admin DN or password fails right here.
			loEnv.put(Context.SECURITY_PRINCIPAL, fsAdminDN);
			loEnv.put(Context.SECURITY_CREDENTIALS, fsPassword);
			loEnv.put("java.naming.factory.control","com.bravorix.gems.adv.security.AMSTivoliPasswordPolicyControlFactory");
			
			// foCtls are passed as connection controls, so they are sent with that bind.
			LdapContext loCtx = new InitialLdapContext(loEnv, foCtls);
			return loCtx;
		} catch (CSFException loCSFExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		} catch (CSFGlobalException loCSFGlobalExp) {
			moLog.error("Unexpected error encountered while processing. ",loCSFGlobalExp);
			throw new AMSLDAPSecurityException("Failed to get CSF preferences");
		} catch (NamingException loNamingExp) {
			moLog.error("Unexpected error encountered while processing. ",loNamingExp);
			// The naming error's own message is passed on, so callers see the directory's text
			// rather than a policy response.
			throw new AMSLDAPSecurityException(loNamingExp.getMessage());
		}
	}

	/**
	 * Close LDAP context, and with it its connection
	 * 
	 * @param foCtx
	 */
	private void closeContext(LdapContext foCtx) {
		// Close errors are logged and swallowed, so this can run in finally blocks without hiding
		// an exception that is already being thrown.
		try {
			if (foCtx != null) {
				foCtx.close();
			}
		} catch (NamingException loNamingExp) {
			moLog.error("Unexpected error encountered while processing. ",loNamingExp);
		}
	}

	/**
	 * Read response controls from LDAP
	 * 
	 * @param foCtx
	 * @param fboolAuthenticationPassed
	 * @throws AMSLDAPSecurityException
	 */
	private void handleRespControls(LdapContext foCtx, boolean fboolAuthenticationPassed) throws AMSLDAPSecurityException {
		
		Control loCtls[];
		StringBuffer lsCtlMsg = new StringBuffer();		
		try {
			if (foCtx != null) {
				// Reads the controls returned with the last operation on foCtx, which in each
				// caller here is the bind, modify or create that just failed.
				loCtls = foCtx.getResponseControls();
				// If there are response controls, throw exception
				if (loCtls != null && loCtls.length > 0) {
					// Each control's text is followed by a space; for one policy control with
					// error code 6, the message becomes "Password is too short.  Please re-enter
					// your password. ".
					for (int liIndex = 0; liIndex < loCtls.length; liIndex++) {
						lsCtlMsg.append(loCtls[liIndex]);
						lsCtlMsg.append(" ");
					}
					throw new AMSLDAPSecurityException(lsCtlMsg.toString());
				}
			}
		} catch (NamingException loNamingExp) {
			moLog.error("Unexpected error encountered while processing. ",loNamingExp);
			throw new AMSLDAPSecurityException("Failed to get response controls");
		} finally {
			// Even when no response controls are found, throw exception if
			// authentication
			// failed
			if (!fboolAuthenticationPassed && lsCtlMsg.length() == 0) {
				// With false, this fallback throws whenever no control text was gathered,
				// including when foCtx is null or reading the controls failed, and it replaces the
				// message from the catch above; so with false the method never returns normally.
				throw new AMSLDAPSecurityException("Failed to authenticate user in LDAP");
			}
		}
	}
}
