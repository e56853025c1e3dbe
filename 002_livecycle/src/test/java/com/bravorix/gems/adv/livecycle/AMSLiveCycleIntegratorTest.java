/*
 * Drives AMSLiveCycleIntegrator end to end against an in-memory VSORBSessionImpl loaded from
 * example/host-tables.txt, using the example PRC document. setUp builds a fresh session and
 * integrator before each test, so rows that one test adds and messages that it collects do not
 * carry into another test. Tests check the returned values and also the messages the session
 * collected, in order, each as "severity N: text". importDoc sends the document with fixed header
 * values. render turns the document into form data and saves it as a PDF. process sends that PDF
 * back as a form submission.
 */
package com.bravorix.gems.adv.livecycle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import versata.vls.VSORBSessionImpl;

/**
 * The jobs of AMSLiveCycleIntegrator as the host calls them, on the example's
 * host tables, form and document.
 */
public class AMSLiveCycleIntegratorTest {

	/**
	 * The form the user may open. The unauthorized test adds an IN_FRM_ACCS row for another form
	 * to get past the access check.
	 */
	private static final String FORM = "PRC.xdp";

	/**
	 * Form server id handed to every call that renders or sends a document.
	 */
	private static final String SERVER = "LC1";

	@Rule
	public TemporaryFolder moTemp = new TemporaryFolder();

	private VSORBSessionImpl moSession;

	private AMSLiveCycleIntegrator moIntegrator;

	private String msDocXml;

	@Before
	public void setUp() throws Exception {
		moSession = new VSORBSessionImpl("example/host-tables.txt");
		moIntegrator = new AMSLiveCycleIntegrator(moSession);
		msDocXml = new String(Files.readAllBytes(Paths.get("example/PRC.xml")), "UTF-8");
	}

	private int count(String fsText, String fsPart) {
		// The limit -1 keeps trailing empty pieces, so a match at the very end still counts. For
		// example, "<a><a>" split on "<a>" gives three pieces, which is 2 matches. fsPart is a
		// regular expression.
		return fsText.split(fsPart, -1).length - 1;
	}

	private AdvImportResponse importDoc(String fsDocXml) throws Exception {
		return moIntegrator.performImport(fsDocXml, "DOC_ACTION", "LIVECYCLE", "ADVANTAGE", SERVER);
	}

	private byte[] render() throws Exception {
		// A new folder on each call keeps two renders in one test from writing to the same file.
		File loDir = moTemp.newFolder();
		// renderandSaveForm takes the form data that transformAdvXML returns, not the Advantage
		// XML.
		moIntegrator.renderandSaveForm(moIntegrator.transformAdvXML("JSMITH", FORM, msDocXml), FORM,
				SERVER, loDir.getPath(), "PRC.pdf");
		return Files.readAllBytes(new File(loDir, "PRC.pdf").toPath());
	}

	private String process(byte[] fbPdf) throws Exception {
		return moIntegrator.processForm(fbPdf, "JSMITH", FORM, "CONTENT_TYPE=application/pdf",
				"test", "PDFToXDP=true", "DOC_ACTION", "LIVECYCLE", "ADVANTAGE", SERVER);
	}

	@Test
	public void transformAdvXMLSetsEachDocumentErrorInTheForm() throws Exception {
		String lsForm = moIntegrator.transformAdvXML("JSMITH", FORM, msDocXml);

		assertTrue(lsForm.contains("<DOC_ID>PRC26000000001</DOC_ID>"));
		// The example's two document messages each become one FieldParams pair, in document order,
		// followed by their count.
		assertEquals(2, count(lsForm, "<FieldParams>"));
		assertTrue(lsForm.contains("<Errors><FieldParams><FieldName>VEND_CUST_CD</FieldName>"
				+ "<ErrorMsg>Vendor V0001234 is inactive.</ErrorMsg></FieldParams><FieldParams>"
				+ "<FieldName>DOC_TOT_AM</FieldName><ErrorMsg>Amount exceeds the department budget."
				+ "</ErrorMsg></FieldParams><ErrorCount>2</ErrorCount></Errors>"));
	}

	@Test
	public void transformAdvXMLPairsEachFieldWithItsOwnMessage() throws Exception {
		// (?s) lets "." match line ends, so all the message text between the tags is replaced by
		// three @-separated lines. The field name comes from the fourth piece of each line. The
		// message is all the text after the sixth @, so an @ inside it is kept. An empty message
		// still yields an empty ErrorMsg, which gives three entries and an ErrorCount of 3.
		String lsForm = moIntegrator.transformAdvXML("JSMITH", FORM, msDocXml.replaceFirst(
				"(?s)(<DOC_MSG_TXT Attribute=\"Y\">).*(</DOC_MSG_TXT>)",
				"$1\n4@A0127@PRC@VEND_CUST_CD@1@DOC_HDR@Vendor V0001234 is inactive@since 2026.\n"
						+ "2@A0342@PRC@DOC_DSCR@1@DOC_HDR@\n"
						+ "2@A0343@PRC@DOC_TOT_AM@1@DOC_HDR@Over budget; ask the department.\n$2"));

		assertTrue(lsForm.contains("<Errors><FieldParams><FieldName>VEND_CUST_CD</FieldName>"
				+ "<ErrorMsg>Vendor V0001234 is inactive@since 2026.</ErrorMsg></FieldParams><FieldParams>"
				+ "<FieldName>DOC_DSCR</FieldName><ErrorMsg></ErrorMsg></FieldParams><FieldParams>"
				+ "<FieldName>DOC_TOT_AM</FieldName><ErrorMsg>Over budget; ask the department.</ErrorMsg>"
				+ "</FieldParams><ErrorCount>3</ErrorCount></Errors>"));
	}

	@Test
	public void transformFormXMLGivesTheAdvantageDocumentBack() throws Exception {
		// Round trip: Advantage XML to form data and back again. The document id and the import
		// mode must both survive.
		String lsAdvXml = moIntegrator.transformFormXML("JSMITH", FORM,
				moIntegrator.transformAdvXML("JSMITH", FORM, msDocXml));

		AdvDocInfo loDoc = new AdvDocInfo();
		loDoc.loadDocFromXML(lsAdvXml);
		assertEquals("PRC26000000001", loDoc.getDocId());
		assertEquals("UD", loDoc.getDocImportMode());
		assertTrue(lsAdvXml.contains("<DOC_DSCR>Office chairs for the records unit</DOC_DSCR>"));
	}

	@Test
	public void unauthorizedUserAndUnknownFormGiveNothing() throws Exception {
		// NOBODY has no access row, so the transform returns null and records a severity 2 message
		// instead of throwing.
		assertNull(moIntegrator.transformAdvXML("NOBODY", FORM, msDocXml));
		assertEquals("severity 2: Not authorized to generate Forms XML.", moSession.getMessages().get(0));

		Map<String, Object> loAccess = new HashMap<>();
		loAccess.put("USER_ID", "JSMITH");
		loAccess.put("APPL_RSRC_ID", "PRC");
		loAccess.put("FRM_FILE_NM", "OTHER.xdp");
		// getRows returns the live table, so this row is visible to the next call within the same
		// session.
		moSession.getRows("IN_FRM_ACCS").add(loAccess);
		assertNull(moIntegrator.transformAdvXML("JSMITH", "OTHER.xdp", msDocXml));
		assertEquals("severity 2: Cannot transform Advantage XML: Form definition not found.",
				moSession.getMessages().get(1));
	}

	@Test
	public void renderSavesAPdfThatShowsTheFormData() throws Exception {
		// PDFBox reloads the saved bytes, and text extraction confirms that field values and error
		// messages were written into the page.
		try (PDDocument loPdf = Loader.loadPDF(render())) {
			String lsText = new PDFTextStripper().getText(loPdf);
			assertTrue(lsText.contains("DOC_ID: PRC26000000001"));
			assertTrue(lsText.contains("ErrorMsg: Vendor V0001234 is inactive."));
		}
	}

	@Test
	public void processFormImportsAndSubmitsTheSubmittedPdf() throws Exception {
		byte[] lbPdf = render();

		// The first submission imports the document and returns form data with no errors.
		String lsForm = process(lbPdf);
		assertTrue(lsForm.startsWith("<xfa:data"));
		assertTrue(lsForm.contains("<DOC_ID>PRC26000000001</DOC_ID>"));
		assertTrue(lsForm.contains("<ErrorCount>0</ErrorCount>"));

		// Resubmitting the same PDF hits the existing document, and that error is written into the
		// returned form data.
		lsForm = process(lbPdf);
		assertTrue(lsForm.contains("<ErrorMsg>Document PRC 100 PRC26000000001 1 already exists.</ErrorMsg>"
				+ "</FieldParams><ErrorCount>1</ErrorCount>"));
	}

	@Test
	public void importValidateSubmitAndDiscardADocument() throws Exception {
		AdvImportResponse loImport = importDoc(msDocXml);
		assertEquals(0, loImport.getReturnCode());
		assertEquals("PRC26000000001", loImport.getDocIdentifier().getDocId());
		// A successful import must leave no transaction open in the session.
		assertFalse(moSession.isTransactionInProgress());

		loImport = importDoc(msDocXml);
		// A duplicate import returns -1 with one message instead of throwing. The session's first
		// message is the duplicate error.
		assertEquals(-1, loImport.getReturnCode());
		assertEquals(1, loImport.getAmsMsgs().size());
		assertEquals("severity 4: Document PRC 100 PRC26000000001 1 already exists.",
				moSession.getMessages().get(0));

		assertEquals(0, moIntegrator.performValidate(msDocXml, "DOC_ACTION", "LIVECYCLE", "ADVANTAGE",
				SERVER).getNumFailures());
		assertTrue(moIntegrator.performSubmit(msDocXml, "DOC_ACTION", "LIVECYCLE", "ADVANTAGE", SERVER)
				.isSuccess());

		AdvDocInfo loDoc = new AdvDocInfo();
		loDoc.loadDocFromXML(msDocXml);
		// Discarding removes the document, so validating it afterwards fails with a hard "not
		// found" error. That is message index 1, after the duplicate-import message.
		assertTrue(moIntegrator.performDiscard(loDoc, "DOC_ACTION", "LIVECYCLE", "ADVANTAGE", SERVER));

		AdvValSubResponse loValidate = moIntegrator.performValidate(msDocXml, "DOC_ACTION", "LIVECYCLE",
				"ADVANTAGE", SERVER);
		assertEquals(1, loValidate.getNumFailures());
		assertTrue(loValidate.hasHardErrors());
		assertEquals("severity 4: Document PRC 100 PRC26000000001 1 not found.",
				moSession.getMessages().get(1));
	}

	@Test
	public void invalidImportModeIsRefused() throws Exception {
		// An unknown DOC_IMPORT_MODE makes performImport return null, with a severity 2 message.
		assertNull(importDoc(msDocXml.replace("DOC_IMPORT_MODE=\"UD\"", "DOC_IMPORT_MODE=\"XX\"")));
		assertEquals("severity 2: Invalid DOC_IMPORT_MODE specified.", moSession.getMessages().get(0));
	}

	@Test
	public void attachmentGoesToTheDraftVersionWhenNoVersionIsGiven() throws Exception {
		importDoc(msDocXml);
		byte[] lbContent = "receipt".getBytes("UTF-8");

		// With DOC_VERS_NO set to 0, the attachment row must name version 1, the version the
		// import created, and no transaction may be left open.
		assertTrue(moIntegrator.addAttachmentToDoc(lbContent, "receipt.txt", "Receipt", 0, "JSMITH",
				msDocXml.replace("DOC_VERS_NO=\"1\"", "DOC_VERS_NO=\"0\"")));

		Map<String, Object> loAttachment = moSession.getRows("DOC_ATTACHMENT").get(0);
		assertEquals("1", loAttachment.get("DOC_VERS_NO"));
		assertEquals("1", loAttachment.get("ATTACH_TYP"));
		assertArrayEquals(lbContent, (byte[]) loAttachment.get("ATTACH_CONTENT"));
		assertFalse(moSession.isTransactionInProgress());
	}
}
