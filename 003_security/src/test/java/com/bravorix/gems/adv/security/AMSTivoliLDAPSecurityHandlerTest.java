/*
 * Runs each AMSLDAPSecurityHandler operation against an in-memory directory, started before each
 * test from example/directory.ldif with the example CSF preferences. Because every test starts its
 * own directory from the file, a password changed or a user added in one test does not reach the
 * next. Failed logins are read back as the exception message, so tests can tell an invalid login
 * from an expired password.
 */
package com.bravorix.gems.adv.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ams.csf.common.CSFManager;
import com.unboundid.ldap.listener.LDAPListenerClientConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tivoli.TivoliDirectoryServer;

/**
 * The handler's jobs as the security layer calls them, against the example's
 * directory and CSF preferences.
 */
public class AMSTivoliLDAPSecurityHandlerTest {

	private static final String REALM = "ADV";

	private TivoliDirectoryServer moDirectory;

	/**
	 * Tests call the handler through the abstract type, as the security layer does.
	 */
	private AMSLDAPSecurityHandler moHandler = new AMSTivoliLDAPSecurityHandler();

	@BeforeClass
	public static void useTheExamplePreferences() {
		// Set once before any test, ahead of the first CSFManager.getInstance call, whose
		// preferences configure the directory.
		System.setProperty("csf.preferences", "example/csf.properties");
	}

	@Before
	public void startDirectory() throws Exception {
		moDirectory = new TivoliDirectoryServer(CSFManager.getInstance().getPreferences(),
				"example/directory.ldif");
		moDirectory.start();
	}

	@After
	public void stopDirectory() {
		moDirectory.stop();
	}

	// The directory serves each open connection with a thread of its own
	private long openConnections() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(loThread -> loThread instanceof LDAPListenerClientConnection).count();
	}

	private String loginFailure(String fsUserID, String fsPassword) {
		try {
			moHandler.verifyUserLoginToLDAP(REALM, fsUserID, fsPassword);
			// fail throws an AssertionError, which the catch below does not handle. The return
			// only satisfies the compiler.
			fail("Login of " + fsUserID + " passed.");
			return null;
		} catch (AMSLDAPSecurityException loExp) {
			return loExp.getMessage();
		}
	}

	@Test
	public void rightPasswordLogsIn() throws Exception {
		assertTrue(moHandler.verifyUserLoginToLDAP(REALM, "jsmith", "Summer2026"));
	}

	@Test
	public void wrongPasswordIsAnInvalidLogin() {
		assertEquals("Invalid User Name/Password combination.", loginFailure("jsmith", "Winter2025"));
	}

	@Test
	public void loginsLeaveNoConnectionOpen() throws Exception {
		moHandler.verifyUserLoginToLDAP(REALM, "jsmith", "Summer2026");
		loginFailure("jsmith", "Winter2025");

		// The server may close connections shortly after the client does, so the test polls up to
		// 50 times at 100 ms each before asserting that none remain.
		for (int liTry = 0; liTry < 50 && openConnections() > 0; liTry++) {
			Thread.sleep(100);
		}
		assertEquals(0, openConnections());
	}

	@Test
	public void expiredPasswordIsToldAndCanBeChanged() throws Exception {
		// An expired password must give the fixed text for the PASSWORD_EXPIRED code, not the
		// invalid-login text.
		assertEquals("Your password has expired. Please change your password.",
				loginFailure("mjones", "Winter2025"));

		// The old, expired password is still accepted as proof for the change, and afterwards only
		// the new password logs in.
		moHandler.changePassword(REALM, "mjones", "Winter2025", "Winter2026");

		assertTrue(moHandler.verifyUserLoginToLDAP(REALM, "mjones", "Winter2026"));
		assertEquals("Invalid User Name/Password combination.", loginFailure("mjones", "Winter2025"));
	}

	@Test
	public void administratorSetsAUsersPassword() throws Exception {
		moHandler.changeLDAPUserPswd(REALM, "jsmith", "Autumn2026");

		assertTrue(moHandler.verifyUserLoginToLDAP(REALM, "jsmith", "Autumn2026"));
	}

	@Test
	public void addedUserLogsIn() throws Exception {
		moHandler.addLDAPUser(REALM, "akim", "Spring2026");

		assertTrue(moHandler.verifyUserLoginToLDAP(REALM, "akim", "Spring2026"));
	}
}
