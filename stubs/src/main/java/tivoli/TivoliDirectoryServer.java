package tivoli;

import com.ams.csf.common.CSFIPreferences;
import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Enumerated;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Stand-in for the Tivoli directory server (it can't be had here): UnboundID's
 * in-memory directory server, set up as the CSF settings describe the
 * directory, loaded from an LDIF file and listening on this machine only, with
 * schema checking off. An interceptor plays Tivoli's password policy:
 * it takes the password policy request control off binds, adds and modifies,
 * as the in-memory server refuses that critical control; and a bind that
 * succeeds for an entry whose expired-password attribute (the setting
 * EXPIRED_PWD_ATTRIBUTE_NAME) holds anything but EXPIRED_PWD_ATTRIBUTE_RESET_VALUE
 * fails with invalid credentials and a password policy response control
 * carrying error 0 (PasswordExpired), BER encoded as
 * SEQUENCE { [1] EXPLICIT ENUMERATED }.
 */
public class TivoliDirectoryServer extends InMemoryOperationInterceptor {

	private static final String PASSWORD_POLICY_OID = "1.3.6.1.4.1.42.2.27.8.5.1";

	private static final int PASSWORD_EXPIRED = 0;

	private InMemoryDirectoryServer moServer;

	private String msExpiredAttribute;

	private String msResetValue;

	public TivoliDirectoryServer(CSFIPreferences foPrefs, String fsLdifFile) throws LDAPException {
		msExpiredAttribute = (String) foPrefs.getPreference(null, "EXPIRED_PWD_ATTRIBUTE_NAME");
		msResetValue = (String) foPrefs.getPreference(null, "EXPIRED_PWD_ATTRIBUTE_RESET_VALUE");

		InMemoryDirectoryServerConfig loConfig = new InMemoryDirectoryServerConfig(foPrefs.getLDAPBaseDN(null));
		loConfig.addAdditionalBindCredentials(foPrefs.getLDAPAdminDN(null), foPrefs.getLDAPAdminPassword(null));
		loConfig.setSchema(null);
		loConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), foPrefs.getLDAPPort(null), null));
		loConfig.addInMemoryOperationInterceptor(this);
		moServer = new InMemoryDirectoryServer(loConfig);
		moServer.importFromLDIF(true, fsLdifFile);
	}

	public void start() throws LDAPException {
		moServer.startListening();
	}

	public void stop() {
		moServer.shutDown(true);
	}

	private static Control[] withoutPolicyControl(Control[] foControls) {
		return Arrays.stream(foControls).filter(loCtl -> !loCtl.getOID().equals(PASSWORD_POLICY_OID))
				.toArray(Control[]::new);
	}

	@Override
	public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest foRequest) {
		SimpleBindRequest loBind = foRequest.getRequest();
		foRequest.setRequest(new SimpleBindRequest(loBind.getBindDN(), loBind.getPassword().getValue(),
				withoutPolicyControl(loBind.getControls())));
	}

	@Override
	public void processAddRequest(InMemoryInterceptedAddRequest foRequest) {
		AddRequest loAdd = foRequest.getRequest().duplicate();
		loAdd.setControls(withoutPolicyControl(loAdd.getControls()));
		foRequest.setRequest(loAdd);
	}

	@Override
	public void processModifyRequest(InMemoryInterceptedModifyRequest foRequest) {
		ModifyRequest loModify = foRequest.getRequest().duplicate();
		loModify.setControls(withoutPolicyControl(loModify.getControls()));
		foRequest.setRequest(loModify);
	}

	@Override
	public void processSimpleBindResult(InMemoryInterceptedSimpleBindResult foResult) {
		BindResult loResult = foResult.getResult();
		if (loResult.getResultCode() != ResultCode.SUCCESS) {
			return;
		}
		try {
			Entry loEntry = moServer.getEntry(foResult.getRequest().getBindDN());
			String lsExpired = loEntry == null ? null : loEntry.getAttributeValue(msExpiredAttribute);
			if (lsExpired == null || lsExpired.equals(msResetValue)) {
				return;
			}
		} catch (LDAPException loExp) {
			return;
		}
		byte[] lbPolicy = new ASN1Sequence(new ASN1Element((byte) 0xA1,
				new ASN1Enumerated(PASSWORD_EXPIRED).encode())).encode();
		foResult.setResult(new BindResult(loResult.getMessageID(), ResultCode.INVALID_CREDENTIALS,
				"Password expired", null, null,
				new Control[] {new Control(PASSWORD_POLICY_OID, false, new ASN1OctetString(lbPolicy))}));
	}
}
