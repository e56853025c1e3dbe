/*
 * Turns the raw password policy response control into an AMSTivoliPasswordPolicyResponseControl by
 * BER-decoding its value; JNDI uses this factory because the LDAP handler names it in
 * java.naming.factory.control. The value is a sequence with an optional warning [0] and an
 * optional error [1], and the warning is itself a choice of time before expiration [0] or grace
 * logins remaining [1]. The decoded numbers are stored on the response control, whose toString
 * later supplies the messages the handler throws.
 */
package com.bravorix.gems.adv.security;

import com.bravorix.gems.adv.common.AMSLogger;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.asn1.BERDecoder;

import javax.naming.ldap.Control;
import javax.naming.ldap.ControlFactory;

import org.apache.commons.logging.Log;

/**
 * <p>
 * This class handles password policy response control
 * 
 * Password Policy Response Control
 * 
 * LDAP_CONTROL_PWEXPRESP = "1.3.6.1.4.1.42.2.27.8.5.1";
 * 
 * ldap password policy response ::= SEQUENCE { warning [0] CHOICE { timeBeforeExpiration [0] INTEGER (0 ..
 * 2147483647), graceLoginsRemaining [1] INTEGER (0 .. 2147483647) } OPTIONAL, error [1] ENUMERATED {
 * PasswordExpired (0), AccountLocked (1), ChangeAfterReset (2), PasswordModNotAllowed (3), MustSupplyOldPassword (4),
 * InvalidPasswordSyntax (5), PasswordTooShort (6), PasswordTooYoung (7), PasswordInHistory (8) } OPTIONAL }
 * </p>
 */
public class AMSTivoliPasswordPolicyControlFactory extends ControlFactory {

	/**
	 * These are context tag numbers from the ASN.1 above; warning and error are told apart by
	 * their tag, not by their position.
	 */
	private static final int PWD_WARNING_TAG=0;
	private static final int PWD_ERROR_TAG=1;
	
	private static final int TIME_EXP_TAG=0;
	private static final int GRACE_LOGINS_TAG=1;
	
	private static Log moLog = AMSLogger.getLog(AMSTivoliPasswordPolicyControlFactory.class, "Security");

	/**
	 * @see javax.naming.ldap.ControlFactory#getControlInstance(Control)
	 */
	@Override
	public Control getControlInstance(Control foCtl) {
		Control loResult = null;
		// Controls with any other OID give null, which under the ControlFactory contract tells
		// JNDI that this factory does not handle them.
		if (foCtl.getID().equals(AMSTivoliPasswordPolicyControl.OID)) {
			try {
				AMSTivoliPasswordPolicyResponseControl loRctl = new AMSTivoliPasswordPolicyResponseControl();
				// Without a value, the result keeps ERROR_NONE and the default warnings, so its
				// toString is empty.
				if (foCtl.getEncodedValue() != null) {
					loRctl.setEncodedValue(foCtl.getEncodedValue());
					BERDecoder loDecoder = new BERDecoder(foCtl.getEncodedValue());
					int liSeq = loDecoder.decodeSequence();

					int liTag;
					int liTags[] = {PWD_WARNING_TAG, PWD_ERROR_TAG};
					// the warning and the error are both optional, and both may come
					while (!loDecoder.endOf(liSeq)) {
						liTag = loDecoder.decodeChoice(liTags);

						int liTagNum = ASN1Tag.getTagNumber(liTag);
						liTag = loDecoder.decodeExplicit(liTag);
						if (liTagNum == PWD_WARNING_TAG) {
							handleWarning(loDecoder, loRctl);
						}
						if (liTagNum == PWD_ERROR_TAG) {
							liTagNum = loDecoder.decodeEnumeration();
							loRctl.setErrorCode(liTagNum);
						}
					}
				}
				loResult = loRctl;
			} catch (ASN1Exception loASN1Exp) {
				// On malformed BER the error is logged and null is returned, so the partly filled
				// control is dropped.
				moLog.error("Unexpected error encountered while processing. ",loASN1Exp);
			}
		}
		return loResult;
	}

	/**
	 * 
	 * @param foDecoder
	 * @param foTarget
	 * @exception ASN1Exception
	 */
	protected void handleWarning(BERDecoder foDecoder, AMSTivoliPasswordPolicyResponseControl foTarget)throws ASN1Exception {
		int liTag;
		int liTags[] = {GRACE_LOGINS_TAG, TIME_EXP_TAG};
		// Reads the inner choice; for example, tag [0] with 3600 records 3600 as
		// timeBeforeExpiration, while tag [1] records the grace logins remaining.
		liTag = foDecoder.decodeChoice(liTags);

		int liTagNum = ASN1Tag.getTagNumber(liTag);
		liTag = foDecoder.decodeExplicit(liTag);
		if (liTagNum == GRACE_LOGINS_TAG) {
			int liLogins = foDecoder.decodeIntegerAsInt();
			foTarget.setGraceLoginsRemaining(liLogins);
		}
		if (liTagNum == TIME_EXP_TAG) {
			int liTime = foDecoder.decodeIntegerAsInt();
			foTarget.setTimeBeforeExpiration(liTime);
		}
	}
}
