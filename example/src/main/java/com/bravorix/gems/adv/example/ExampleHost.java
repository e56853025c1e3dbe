/*
 * Reads commands from standard input, one per line, and dispatches each to AMSLiveCycleIntegrator
 * or to an AMSLDAPSecurityHandler. It then prints the result and the messages the session gathered
 * during that command. The session, the integrator and the directory are created once in main and
 * shared by every command. Files named in a command are read as UTF-8 text, or as raw bytes for
 * PDFs and attachments.
 */
package com.bravorix.gems.adv.example;

import com.ams.csf.common.CSFManager;
import com.bravorix.gems.adv.common.AMSLogger;
import com.bravorix.gems.adv.livecycle.AMSLiveCycleIntegrator;
import com.bravorix.gems.adv.livecycle.AdvDocInfo;
import com.bravorix.gems.adv.livecycle.AdvErrorMessage;
import com.bravorix.gems.adv.livecycle.AdvImportResponse;
import com.bravorix.gems.adv.livecycle.AdvValSubResponse;
import com.bravorix.gems.adv.security.AMSLDAPSecurityException;
import com.bravorix.gems.adv.security.AMSLDAPSecurityHandler;
import com.bravorix.gems.adv.security.AMSTivoliLDAPSecurityHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.apache.commons.logging.Log;

import tivoli.TivoliDirectoryServer;
import versata.vls.VSORBSessionImpl;

/**
 * Plays the Advantage host's part for the library: reads commands from
 * standard input, one a line, runs each through the library's classes and
 * prints what came back, then the messages the host collected. It starts
 * the directory that its CSF preferences name, from example/directory.ldif.
 */
public class ExampleHost {

	/**
	 * Printed for any unknown command, or for a known command with the wrong number of arguments.
	 */
	private static final String USAGE = "usage: transformAdv USER FORM FILE | transformForm USER FORM FILE"
			+ " | render FILE FORM SERVER DIR NAME | process PDF USER FORM SERVER | import FILE SERVER"
			+ " | validate FILE SERVER | submit FILE SERVER | discard FILE SERVER"
			+ " | attach FILE DESCRIPTION USER DOCFILE | ldapAdd REALM USER PASSWORD"
			+ " | ldapLogin REALM USER PASSWORD | ldapChange REALM USER OLD NEW | ldapSet REALM USER NEW";

	// What the host puts in the integration messages' headers
	private static final String HEADER_TYPE = "DOC_ACTION";
	private static final String REQUESTOR = "LIVECYCLE";
	private static final String RECIPIENT = "ADVANTAGE";

	// What the host hands on from a form submission
	private static final String ENVIRONMENT = "CONTENT_TYPE=application/pdf";
	private static final String USER_AGENT = "ExampleHost";
	private static final String OPTIONS = "PDFToXDP=true";

	/**
	 * Logged under the INTEGRATION category, the same category the tests configure.
	 */
	private static Log moLog = AMSLogger.getLog(ExampleHost.class, "INTEGRATION");

	private static VSORBSessionImpl moSession;

	private static AMSLiveCycleIntegrator moIntegrator;

	private static AMSLDAPSecurityHandler moSecurity = new AMSTivoliLDAPSecurityHandler();

	public static void main(String[] fsArgs) throws Exception {
		// The session loads its host tables first, because the integrator is built on it.
		moSession = new VSORBSessionImpl("example/host-tables.txt");
		moIntegrator = new AMSLiveCycleIntegrator(moSession);
		// Set before the first CSFManager.getInstance call, because the directory is built from
		// the preferences that call returns.
		System.setProperty("csf.preferences", "example/csf.properties");
		TivoliDirectoryServer loDirectory = new TivoliDirectoryServer(CSFManager.getInstance().getPreferences(),
				"example/directory.ldif");
		loDirectory.start();
		moLog.info("Example host started, reading commands from standard input.");

		BufferedReader loIn = new BufferedReader(new InputStreamReader(System.in));
		String lsLine;
		while ((lsLine = loIn.readLine()) != null) {
			// Split on runs of whitespace, so an argument cannot hold a space. A blank line yields
			// one empty word and is skipped.
			String[] lsWords = lsLine.trim().split("\\s+");
			if (lsWords[0].length() == 0) {
				continue;
			}
			try {
				run(lsWords);
			} catch (AMSLDAPSecurityException foExp) {
				System.out.println(foExp.getMessage());
			} catch (Exception foExp) {
				System.out.println("failed: " + foExp);
			}
			// The messages are printed and then cleared after every command, even a failed one, so
			// each command shows only its own messages.
			for (String lsMessage : moSession.getMessages()) {
				System.out.println("host message: " + lsMessage);
			}
			moSession.getMessages().clear();
		}
		// Reached only when the input ends.
		loDirectory.stop();
	}

	private static void run(String[] fsWords) throws Exception {
		// The key is the command name plus its argument count. For example, "import prc.xml LC1"
		// gives "import/2", and the same name with three arguments falls through to the usage
		// text.
		String lsCommand = fsWords[0] + "/" + (fsWords.length - 1);

		if (lsCommand.equals("transformAdv/3")) {
			System.out.println(moIntegrator.transformAdvXML(fsWords[1], fsWords[2], read(fsWords[3])));
		} else if (lsCommand.equals("transformForm/3")) {
			System.out.println(moIntegrator.transformFormXML(fsWords[1], fsWords[2], read(fsWords[3])));
		} else if (lsCommand.equals("render/5")) {
			// FILE here holds form data, such as transformAdv output, not Advantage XML. The saved
			// path is printed afterwards.
			moIntegrator.renderandSaveForm(read(fsWords[1]), fsWords[2], fsWords[3], fsWords[4], fsWords[5]);
			System.out.println(new File(fsWords[4], fsWords[5]).getPath());
		} else if (lsCommand.equals("process/4")) {
			System.out.println(moIntegrator.processForm(Files.readAllBytes(Paths.get(fsWords[1])),
					fsWords[2], fsWords[3], ENVIRONMENT, USER_AGENT, OPTIONS, HEADER_TYPE, REQUESTOR,
					RECIPIENT, fsWords[4]));
		} else if (lsCommand.equals("import/2")) {
			AdvImportResponse loResponse = moIntegrator.performImport(read(fsWords[1]), HEADER_TYPE,
					REQUESTOR, RECIPIENT, fsWords[2]);
			// performImport returns null for some failures, such as an invalid import mode, so
			// null is reported instead of being dereferenced.
			if (loResponse == null) {
				System.out.println("null");
				return;
			}
			AdvDocInfo loDoc = loResponse.getDocIdentifier();
			// The document identifier may be null, in which case only the return code is printed.
			System.out.println("return code " + loResponse.getReturnCode() + (loDoc == null ? "" : ": "
					+ loDoc.getDocCode() + " " + loDoc.getDocDeptCode() + " " + loDoc.getDocId()
					+ " version " + loDoc.getDocVersion()));
			print(loResponse.getErrorIterator());
		} else if (lsCommand.equals("validate/2") || lsCommand.equals("submit/2")) {
			// Validate and submit take the same arguments and return the same response type, so
			// one branch serves both.
			AdvValSubResponse loResponse = fsWords[0].equals("validate")
					? moIntegrator.performValidate(read(fsWords[1]), HEADER_TYPE, REQUESTOR, RECIPIENT, fsWords[2])
					: moIntegrator.performSubmit(read(fsWords[1]), HEADER_TYPE, REQUESTOR, RECIPIENT, fsWords[2]);
			if (loResponse == null) {
				System.out.println("null");
				return;
			}
			System.out.println(loResponse.getNumFailures() + " failures");
			print(loResponse.getErrorIterator());
		} else if (lsCommand.equals("discard/2")) {
			// Discard needs only the document's identifiers, which are parsed from the file.
			AdvDocInfo loDoc = new AdvDocInfo();
			loDoc.loadDocFromXML(read(fsWords[1]));
			System.out.println(moIntegrator.performDiscard(loDoc, HEADER_TYPE, REQUESTOR, RECIPIENT, fsWords[2]));
		} else if (lsCommand.equals("attach/4")) {
			// The attachment's name is taken from its path, and DOCFILE's XML identifies the
			// target document. A version of 0 in that XML attaches to the draft version, as the
			// integrator test shows.
			System.out.println(moIntegrator.addAttachmentToDoc(Files.readAllBytes(Paths.get(fsWords[1])),
					new File(fsWords[1]).getName(), fsWords[2], 0, fsWords[3], read(fsWords[4])));
		} else if (lsCommand.equals("ldapAdd/3")) {
			moSecurity.addLDAPUser(fsWords[1], fsWords[2], fsWords[3]);
			System.out.println("added");
		} else if (lsCommand.equals("ldapLogin/3")) {
			System.out.println(moSecurity.verifyUserLoginToLDAP(fsWords[1], fsWords[2], fsWords[3]));
		} else if (lsCommand.equals("ldapChange/4")) {
			moSecurity.changePassword(fsWords[1], fsWords[2], fsWords[3], fsWords[4]);
			System.out.println("changed");
		} else if (lsCommand.equals("ldapSet/3")) {
			moSecurity.changeLDAPUserPswd(fsWords[1], fsWords[2], fsWords[3]);
			System.out.println("set");
		} else {
			System.out.println(USAGE);
		}
	}

	private static String read(String fsFile) throws Exception {
		return new String(Files.readAllBytes(Paths.get(fsFile)), "UTF-8");
	}

	/**
	 * The iterator is raw, so each element is cast to AdvErrorMessage. A different element type
	 * would throw ClassCastException.
	 */
	private static void print(Iterator foMessages) {
		while (foMessages.hasNext()) {
			AdvErrorMessage loMessage = (AdvErrorMessage) foMessages.next();
			System.out.println("  severity " + loMessage.getSeverityLevel() + ": " + loMessage.getErrorMsg());
		}
	}
}
