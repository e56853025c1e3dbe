package com.bravorix.gems.adv.livecycle;

import advantage.AMSDataObject;
import advantage.AMSDocCatalog;
import advantage.AMSDocHeader;
import advantage.AMSIntegrator;
import advantage.AMSStringUtil;
import advantage.IN_FORM_DEFImpl;
import advantage.IN_FRM_ACCSImpl;

import com.adobe.idp.Document;
import com.adobe.idp.dsc.clientsdk.ServiceClientFactory;
import com.adobe.livecycle.formsservice.client.FormsResult;
import com.adobe.livecycle.formsservice.client.FormsServiceClient;
import com.adobe.livecycle.formsservice.client.OutputType;
import com.adobe.livecycle.formsservice.client.PDFFormRenderSpec;
import com.adobe.livecycle.formsservice.client.RenderOptionsSpec;
import com.adobe.livecycle.formsservice.client.URLSpec;
import com.bravorix.gems.adv.common.AMSCommonConstants;
import com.bravorix.gems.adv.common.AMSLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.w3c.dom.Node;

import versata.common.SearchRequest;
import versata.common.VSDate;
import versata.vls.Session;
import versata.vls.VSORBSessionImpl;

/**
 * Every public entry point checks for a session before it does anything else. Import, submit,
 * validate and discard all share the one AMSIntegrator.
 */
public class AMSLiveCycleIntegrator implements AMSCommonConstants, FormsConstants {

	/*
	 * The AMSIntegrator object is maintained for use in Imports and Submits
	 */
	private AMSIntegrator moAdvIntegrator = null;

	/*
	 * Advantage user session
	 */
	private Session moSession = null;

	/*
	 * Log object
	 */
	private static Log moLog = AMSLogger.getLog(
			AMSLiveCycleIntegrator.class, "INTEGRATION");

	// //////// CONSTRUCTOR /////////////

	public AMSLiveCycleIntegrator(Session foSession) {
		moSession = foSession;
		// The integrator is created here, and re-created later if it is found to be null.
		moAdvIntegrator = new AMSIntegrator(true);
	} // End public AMSLiveCycleIntegrator (Constructor)


	// //////// TRANSFORMATION MODULE (XSLs) /////////////

	/**
	 * This routine will transform the Advantage XML into
	 * Forms XML (XFA Form data) using a XSL.
	 * (NOTE:**Advantage XML is DOCUMENT xml, NOT Message-Wrapped**)
	 * 
	 * @param fsUserId
	 *            UserId of the requesting User.
	 * @param fsFormName
	 *            Name of the form attached to the document as a file.
	 * @param fsAdvXML
	 *            Contents of the Advantage XML to be transformed to Forms XML.
	 * @return The Forms XML equivalent of the Advantage XML
	 * @throws FormsIntegratorException
	 */
	public String transformAdvXML(String fsUserId, String fsFormName,
			String fsAdvXML) throws FormsIntegratorException {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			// A missing session or empty parameter returns null without raising a message to the
			// client. Callers must treat null as failure.
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return null;
		}

		if (moLog.isDebugEnabled()) {
			moLog.debug("fsUserId: " + fsUserId);
			moLog.debug("fsFormName: " + fsFormName);
			moLog.debug("fsAdvXML: " + fsAdvXML);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if (AMSStringUtil.strIsEmpty(fsUserId)
				|| AMSStringUtil.strIsEmpty(fsFormName)
				|| AMSStringUtil.strIsEmpty(fsAdvXML)) {

			moLog.error("One or more parameters to transformAdvXML are invalid.");
			return null;
		} // end if

		String lsApplRsrcId = null;

		// Obtain the application resource id from
		// the Advantage XML in the DOC_CD field
		AdvDocInfo loDocInfo = new AdvDocInfo();
		try {
			loDocInfo.loadDocFromXML(fsAdvXML);
			lsApplRsrcId = loDocInfo.getDocCode();
		} catch (MessageXMLException foExp) {
			moLog
					.error("Unable to obtain application resource ID from XML.",
							foExp);
			AMSDataObject
					.raiseException(
							"Unable to obtain application resource ID from XML.",
							moSession, 2); // returns to
			// client

			return (null);
		} // end catch

		if (AMSStringUtil.strIsEmpty(lsApplRsrcId)) {
			moLog
					.error("Cannot transform Advantage XML: Invalid application resource.");
			AMSDataObject.raiseException(
					"Cannot transform Advantage XML: Invalid application resource.",
					moSession, 2); // returns to client

			return (null);
		} // end if

		/*
		 * Check user's access rights
		 */
		if (!IN_FRM_ACCSImpl.isUserAuthorizedToGenerate(moSession, fsUserId,
				lsApplRsrcId, fsFormName)) {

			moLog.error("Not authorized to generate Forms XML.");

			AMSDataObject.raiseException("Not authorized to generate Forms XML.",
					moSession, 2); // returns to client
			return (null);
		} // end if

		/*
		 * Get the XSL to be used for translation from the IN_FORM_DEF entity
		 */

		IN_FORM_DEFImpl loFormDef = null;
		SearchRequest loSearch = new SearchRequest();

		loSearch.addParameter("IN_FORM_DEF",
				"APPL_RSRC_ID", lsApplRsrcId);

		loSearch.addParameter("IN_FORM_DEF", "FRM_FILE_NM",
				fsFormName);

		// The form definition is keyed by both the resource id and the form file name. A pair with
		// no IN_FORM_DEF row stops the transform and raises an error to the client.
		loFormDef = (IN_FORM_DEFImpl) IN_FORM_DEFImpl.getObjectByKey(loSearch,
				moSession);

		if (loFormDef == null) {
			if (moLog.isDebugEnabled()) {
				moLog.debug("lsApplRsrcId: " + lsApplRsrcId);
				moLog.debug("fsFormName: " + fsFormName);
			} // end if

			moLog.error("Cannot transform Advantage XML: Form definition not found.");
			AMSDataObject.raiseException(

			"Cannot transform Advantage XML: Form definition not found.",
					moSession, 2); // returns to client

			return (null);
		} // end if

		String lsTranToFormXsl = loFormDef.getTRAN_TO_FORM_NM();

		if (AMSStringUtil.strIsEmpty(lsTranToFormXsl)) {
			moLog
					.error("Cannot transform Advantage XML: XSL not found.");
			AMSDataObject.raiseException("Cannot transform Advantage XML: XSL not found.",
					moSession, 2); // returns to client
			return (null);
		} // end if

		/*
		 * Get the LiveCycle server ID to be used from the IN_FORM_DEF entity
		 */

		String lsFormServerId = loFormDef.getFRM_SRV_ID();

		// Add the directory path of the XSLs to the XSL file name
		// Path should be convertible to a File Object eg. "c:\\xyz\\abc.xsl"

		lsTranToFormXsl = LiveCycleUtil.getFormServerParm(lsFormServerId,
				"LIVECYCLE_PATH", moSession)
				+ "stylesheets//" + lsTranToFormXsl;

		// LIVECYCLE_PATH is joined to "stylesheets//" with no separator added, so the configured
		// value is expected to end in one. java.io.File treats the doubled slash as a single
		// separator.
		if (moLog.isDebugEnabled()) {
			moLog.debug("lsTranToFormXsl: " + lsTranToFormXsl);
			moLog.debug("lsFormServerId: " + lsFormServerId);
		} // end if

		String lsFormXML = null;
		String[] lsErrorInfo = null;

		try {

			// The input is trimmed because an XML declaration must be the very first thing in the
			// document. A leading blank would make the stream fail to parse.
			lsFormXML = XMLUtil.xslTransform(new FileInputStream(
					new File(lsTranToFormXsl)), new ByteArrayInputStream(
					fsAdvXML.trim().getBytes()));

			// Must fail if lsFormXML is null or blank.
			if (AMSStringUtil.strIsEmpty(lsFormXML)) {
				moLog.error("Unable to translate from Advantage to Forms XML.");
				AMSDataObject.raiseException(
						"Unable to translate from Advantage to Forms XML.",
						moSession, 2); // returns to client

				return (null);
			} // end if

			// Replace occurrences of "null" with Empty strings ("")
			// Need this to support required field and field validation
			lsFormXML = AMSStringUtil.replace(lsFormXML, "null", "");

			// Replace the <ERROR> and <ErrorCount> node values
			if (moLog.isDebugEnabled()) {
				moLog
						.debug("lsFormXML before adding error messages: "
								+ lsFormXML);
			} // end if

			// Errors are counted in the original Advantage XML, not in the transformed form XML.
			lsErrorInfo = countErrors(fsAdvXML);

			// Slot 0 is always set when the array is not null. Errors are merged into the form XML
			// only when the count is above zero; otherwise the transformed XML is returned as is.
			if (lsErrorInfo != null
					&& Integer.valueOf(lsErrorInfo[0]).intValue() > 0) {
				lsFormXML = LiveCycleUtil.setErrors(lsFormXML,
						outputErrorMessages(lsErrorInfo));
			} // end if

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsFormXML after adding error messages: "
						+ lsFormXML);
			} // end if

			return lsFormXML;
		} catch (Exception foExp) {
			moLog.error("Unable to create Forms XML.", foExp);
			AMSDataObject.raiseException("Unable to create Forms XML. Please contact your system administrator.",
					moSession, 2); // returns to client
			// The client message is raised before the exception is thrown, so the client is told
			// and the caller also gets FormsIntegratorException.
			throw new FormsIntegratorException(foExp);
		} // end catch

	} // end public String transformAdvXML

	/**
	 * This routine will transform the Forms XML (XFA Form data) into Advantage
	 * XML using a XSL. (Note: resulting Advantage XML is NOT Message-Wrapped
	 * and is just DOCUMENT XML.)
	 * 
	 * @param fsUserId
	 *            UserId of the User generating the form.
	 * @param fsFormName
	 *            Name of the form attached to the document as a file.
	 * @param fsFormXML
	 *            Contents of the Forms XML to be transformed to Advantage XML.
	 * @return The Advantage XML equivalent of the Forms XML.
	 * @throws FormsIntegratorException
	 */
	public String transformFormXML(String fsUserId, String fsFormName,
			String fsFormXML) throws FormsIntegratorException {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return null;
		} // end if
		
		if (moLog.isDebugEnabled()) {
			moLog.debug("fsUserId: " + fsUserId);
			moLog.debug("fsFormName: " + fsFormName);
			moLog.debug("fsFormXML: " + fsFormXML);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if (AMSStringUtil.strIsEmpty(fsUserId)
				|| AMSStringUtil.strIsEmpty(fsFormName)
				|| AMSStringUtil.strIsEmpty(fsFormXML)) {

			moLog.error("One or more parameters to transformFormXML are invalid.");
			return null;
		} // end if
		
		String lsTranToAdvXsl = null;
		String lsFormServerId = null;
		String lsAdvXML = null;
		String lsApplRsrcId = null;

		IN_FORM_DEFImpl loFormDef = null;
		Node loNode = null;
		SearchRequest loSearch = new SearchRequest();

		// Need to get the DOC_CD information from the XML before proceeding
		int liStartIdx = fsFormXML.indexOf("<DOC_CD>")
				+ "<DOC_CD>".length();
		int liEndIdx = fsFormXML.indexOf("</DOC_CD>");

		try {
			// If "<DOC_CD>" is absent, indexOf gives -1 and the start becomes 7 (-1 plus the tag
			// length of 8). A missing "</DOC_CD>" gives an end of -1, so substring throws and the
			// catch below reports it. Only the first DOC_CD in the text is used. The form XML is
			// scanned as text here rather than loaded through AdvDocInfo.
			lsApplRsrcId = fsFormXML.substring(liStartIdx, liEndIdx);
		} catch (IndexOutOfBoundsException foExp) {
			moLog
					.error("Unable to extract Application Resource ID from Advantage XML.",
							foExp);
			AMSDataObject
					.raiseException(
							"Unable to extract Application Resource ID from Advantage XML. Please contact your system administrator.",
							moSession, 2); // returns to
			// client

			throw new FormsIntegratorException(foExp);
		} // end catch

		if (AMSStringUtil.strIsEmpty(lsApplRsrcId)) {
			moLog.error("Cannot transform: Invalid application resource.");
			AMSDataObject.raiseException(
					"Cannot transform: Invalid application resource.", moSession,
					2); // returns to client

			return (null);
		} // end if

		/*
		 * Check user's access rights
		 */
		if (!IN_FRM_ACCSImpl.isUserAuthorizedToGenerate(moSession, fsUserId,
				lsApplRsrcId, fsFormName)) {

			moLog.error("Not authorized to generate Advantage XML.");

			AMSDataObject.raiseException("Not authorized to generate Advantage XML.",
					moSession, 2); // returns to client
			return (null);
		} // end if

		/*
		 * Get the XSL (LiveCycle Server ID) to be used from the IN_FORM_DEF
		 * entity
		 */

		// need to reinitialize the SearchRequest before use
		loSearch = new SearchRequest();

		loSearch.addParameter("IN_FORM_DEF",
				"APPL_RSRC_ID", lsApplRsrcId);

		loSearch.addParameter("IN_FORM_DEF", "FRM_FILE_NM",
				fsFormName);

		loFormDef = (IN_FORM_DEFImpl) IN_FORM_DEFImpl.getObjectByKey(loSearch,
				moSession);

		if (loFormDef == null) {
			if (moLog.isDebugEnabled()) {
				moLog.debug("lsApplRsrcId: " + lsApplRsrcId);
				moLog.debug("fsFormName: " + fsFormName);
			} // end if

			moLog.error("Cannot transform Form XML: Form definition not found.");
			AMSDataObject.raiseException(

			"Cannot transform Form XML: Form definition not found.", moSession,
					2); // returns to client

			return (null);
		} // end if

		lsTranToAdvXsl = loFormDef.getTRAN_TO_ADV_NM();

		if (AMSStringUtil.strIsEmpty(lsTranToAdvXsl)) {
			moLog.error("Cannot transform Form XML: XSL not found.");
			AMSDataObject.raiseException("Cannot transform Form XML: XSL not found.",
					moSession, 2); // returns to client
			return (null);
		} // end if

		/*
		 * Get the LiveCycle server ID to be used from the IN_FORM_DEF entity
		 */

		lsFormServerId = loFormDef.getFRM_SRV_ID();

		// Add the directory path of the XSLs to the XSL file name
		// Path should be convertible to a File Object eg. "c:\\xyz\\abc.xsl"

		lsTranToAdvXsl = LiveCycleUtil.getFormServerParm(lsFormServerId,
				"LIVECYCLE_PATH", moSession)
				+ "stylesheets//" + lsTranToAdvXsl;

		if (moLog.isDebugEnabled()) {
			moLog.debug("lsTranToAdvXsl: " + lsTranToAdvXsl);
			moLog.debug("lsFormServerId: " + lsFormServerId);
		} // end if

		try {

			lsAdvXML = XMLUtil.xslTransform(new FileInputStream(
					new File(lsTranToAdvXsl)), new ByteArrayInputStream(
					fsFormXML.trim().getBytes()));

			// Must fail if lsAdvXML is null or blank.
			if (AMSStringUtil.strIsEmpty(lsAdvXML)) {
				moLog.error("Unable to translate from Forms to Advantage XML.");
				AMSDataObject.raiseException(
						"Unable to translate from Forms to Advantage XML.",
						moSession, 2); // returns to
				// client
				return (null);
			} // end if

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsAdvXML before formatting: " + lsAdvXML);
			} // end if

			// Remove all elements with null values
			loNode = XMLUtil.transformToNode(lsAdvXML);
			loNode = XMLUtil.convertEmptyToNull(loNode);
			// Only the AMS_DOCUMENT subtree is kept, so anything the XSL wraps around it is
			// dropped. Empty elements are first turned to null, which reverses the "null"-to-empty
			// replacement done on the way to the form.
			lsAdvXML = XMLUtil
					.transformToString(XMLUtil.getNode(loNode, "//AMS_DOCUMENT"));

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsAdvXML after formatting: " + lsAdvXML);
			} // end if

			return lsAdvXML;
		} catch (Exception foExp) {
			moLog.error("Unable to create Advantage XML.", foExp);
			AMSDataObject
					.raiseException(
							"Unable to create Advantage XML. Please contact your system administrator.",
							moSession, 2); // returns to
			// client
			throw new FormsIntegratorException(foExp);
		} // end catch

	} // end public String transformFormXML

	// //////// RENDER MODULE /////////////

	/**
	 * This routine will render the form in XFA format (Forms XML) to PDF
	 * format, then save the PDF as a file.
	 * 
	 * @param fsFormXML
	 *            Contains the Form XML that will be rendered to PDF.
	 * @param fsFormName
	 *            Used to locate the design from the LiveCycle Server.
	 * @param fsFormServerId
	 *            LiveCycle server ID.
	 * @param fsFilePath
	 *            Path of file to save.
	 * @param fsFileName
	 *            Name of the PDF file to save.
	 * @throws UnsupportedEncodingException
	 * @throws FormsIntegratorException
	 */
	public void renderandSaveForm(String fsFormXML, String fsFormName,
			String fsFormServerId, String fsFilePath, String fsFileName)
			throws UnsupportedEncodingException, FormsIntegratorException {

		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
		} // end if

		if (moLog.isDebugEnabled()) {
			moLog.debug("fsFormName: " + fsFormName);
			moLog.debug("fsFormXML: " + fsFormXML);
			moLog.debug("fsFormServerId: " + fsFormServerId);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if (AMSStringUtil.strIsEmpty(fsFormXML)
				|| AMSStringUtil.strIsEmpty(fsFormName)
				|| AMSStringUtil.strIsEmpty(fsFormServerId)) {

			moLog.error("One or more parameters to renderForm are invalid.");
		} // end if

		/*
		 * Get the LiveCycle Server configuration parameters
		 */
		String lsWsHostAddr = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"WS_HOST_ADDR", moSession);
		String lsWsPortNo = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"WS_PORT_NO", moSession);
		String lsLCPath = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"LIVECYCLE_PATH", moSession);
		String lsLCUserName = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"CREDENTIAL_USER_NAME", moSession);
		String lsLCPassword = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"CREDENTIAL_PASSWORD", moSession);

		byte[] lbInData = null;
		Document loInDataDoc = null;
		Document loOutputDataDoc = null;
		ServiceClientFactory loServiceClientFactory = null;
		FormsServiceClient loFormServiceClient = null;
		URLSpec loURLSpec = null;
		Map loFileAttachments = new HashMap();
		FormsResult loFormsResult = null;
		PDFFormRenderSpec loPDFFormRenderSpec = new PDFFormRenderSpec();

		Properties loConnectionProps = new Properties();

		/*
		 * Set the connection properties
		 */
		loConnectionProps.setProperty("DSC_DEFAULT_EJB_ENDPOINT", "iiop://"
				+ lsWsHostAddr + ":" + lsWsPortNo);
		loConnectionProps.setProperty("DSC_TRANSPORT_PROTOCOL", "EJB");
		loConnectionProps.setProperty("DSC_SERVER_TYPE", "WebSphere");
		loConnectionProps.setProperty("DSC_CREDENTIAL_USERNAME", lsLCUserName);
		loConnectionProps.setProperty("DSC_CREDENTIAL_PASSWORD", lsLCPassword);

		if (moLog.isDebugEnabled()) {
			moLog.debug("lsWsHostAddr: " + lsWsHostAddr);
			moLog.debug("lsWsPortNo: " + lsWsPortNo);
			moLog.debug("lsLCPath: " + lsLCPath);
			moLog.debug("lsLCUserName: " + lsLCUserName);
			// The password is never written to the log, even at debug level.
			moLog.debug("lsLCPassword: ********");
		} // end if

		// Form XML is converted to bytes
		// to be converted in turn to a Document object
		// used in the render method
		try {

			loServiceClientFactory = ServiceClientFactory
					.createInstance(loConnectionProps);
			loFormServiceClient = new FormsServiceClient(loServiceClientFactory);

			// The form XML is sent as UTF-8 bytes, which is why UnsupportedEncodingException is
			// declared.
			lbInData = fsFormXML.getBytes("UTF-8");
			loInDataDoc = new Document(lbInData);

			loURLSpec = new URLSpec();

			// The design named by fsFormName is resolved against the designs folder under
			// LIVECYCLE_PATH.
			loURLSpec.setContentRootURI(lsLCPath + "designs//"); // optional

			loFormsResult = loFormServiceClient
					.renderPDFForm(fsFormName, loInDataDoc,
							loPDFFormRenderSpec, loURLSpec, loFileAttachments);

			loOutputDataDoc = loFormsResult.getOutputContent();

			// The content type is compared in lower case. Output that is not PDF is reported and
			// nothing is written.
			if (!loOutputDataDoc.getContentType().toLowerCase().equals(
					"application/pdf")) {
				moLog.error("Content type is not PDF.");
				AMSDataObject.raiseException("Content type is not PDF.", moSession,
						2); // returns to client
				return;
			} // end if

			savePDFFile(loOutputDataDoc, fsFilePath, fsFileName);

		} catch (Exception foExp) {
			moLog.error("Unable to render Form XML.", foExp);
			AMSDataObject
					.raiseException(
							"Unable to render Form XML. Please contact your system administrator.",
							moSession, 2); // returns to
			// client
			throw new FormsIntegratorException(foExp);
		} // end catch

	} // end public void renderandSaveForm

	// //////// SAVE PDF MODULE /////////////

	/**
	 * This routine will save a PDF Document object as a file.
	 * 
	 * @param foPDFDoc
	 *            PDF Form data.
	 * @param fsFilePath
	 *            Path of file to save.
	 * @param fsFileName
	 *            Name of the PDF file to save.
	 */
	private void savePDFFile(Document foPDFDoc, String fsFilePath,
			String fsFileName) {
		/*
		 * Save the generated PDF file on the file system
		 */
		try {
			// check if the path exists, create it if it does not exist
			File loFile = new File(fsFilePath);
			// Missing directories are created. If mkdirs fails, an exception is thrown and caught
			// below.
			if (!loFile.exists()) {
				if (!loFile.mkdirs()) {
					throw new Exception(
							"Could not create new Directory for PDF Form File");
				} // end if
			} // end if

			File loTempPDFFile = new File(fsFilePath + System.getProperty("file.separator") + fsFileName);
			foPDFDoc.copyToFile(loTempPDFFile);
		} catch (Exception foExcp) {
			// Save failures are raised to the client and logged but not rethrown, so
			// renderandSaveForm returns normally afterwards.
			AMSDataObject.raiseException(
					"An error was encountered while trying to save or "
							+ "delete a temporary version of your requested "
							+ "PDF file.  Please contact your System "
							+ "Administrator for assistance.", moSession,
					2); // returns to client
			moLog.error("Error encountered while saving generated PDF Form to "
					+ "desktop: " + foExcp.getMessage(), foExcp);

		} // end catch
	} // End private void savePDFFile

	// //////// IMPORT TO DATABASE /////////////

	/**
	 * This routine performs the entire process of extracting the form XML,
	 * transforming it to Advantage XML, creating the Import Request Message,
	 * executing the Actions (Import, and Submit if possible), and then handling
	 * the response. The response handling is done by this routine.
	 * 
	 * @param fbBuffer
	 *            Contains the Form XML serialized to bytes
	 * @param fsUserId
	 *            UserID of the Advantage User
	 * @param fsFormName
	 *            Name of the form attached to the document as a file.
	 * @param fsEnvironmentBuffer
	 * @param fsUserAgent
	 * @param fsOptions
	 * @param fsHeaderType
	 * @param fsRequestor
	 * @param fsRecipient
	 * @param fsFormServerId
	 *            LiveCycle Server ID
	 * @return The Form XML with the error messages set
	 * @throws FormsIntegratorException
	 */
	public String processForm(byte[] fbBuffer, String fsUserId,
			String fsFormName, String fsEnvironmentBuffer, String fsUserAgent,
			String fsOptions, String fsHeaderType, String fsRequestor,
			String fsRecipient, String fsFormServerId)
			throws FormsIntegratorException {

		String lsFormXML = null;

		/*
		 * Convert Text Form XML to Advantage XML
		 */

		String lsAdvXML = null;
		AdvImportResponse loImpResponse = null;
		AdvValSubResponse loSubResponse = null;

		try {

			// Extract the Form XML from LiveCycle using the serialized bytes
			lsFormXML = extractFormXML(fbBuffer, fsEnvironmentBuffer,
					fsUserAgent, fsOptions, fsFormServerId);

			if (AMSStringUtil.strIsEmpty(lsFormXML)) {
				moLog.error("Could not extract Form XML.");
				AMSDataObject.raiseException("Could not extract Form XML.",
						moSession, 2); // returns to
						     // client

				return (null);
			} // end if

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsFormXML after extraction: " + lsFormXML);
			} // end if

			// Using the Form XML extracted from LiveCycle
			lsAdvXML = transformFormXML(fsUserId, fsFormName, lsFormXML);

			if (AMSStringUtil.strIsEmpty(lsAdvXML)) {
				moLog.error("Could not translate to Advantage XML.");
				AMSDataObject.raiseException("Could not translate to Advantage XML.",
						moSession, 2); // returns to
						     // client
				return (null);
			} // end if

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsAdvXML after translation: " + lsAdvXML);
			} // end if

			/*
			 * The AMSIntegrator object is maintained for use in Imports and Submits
			 * Make sure that the session is re-established
			 */
			if (moAdvIntegrator == null) {
				moAdvIntegrator = new AMSIntegrator(true);
			} // end if

			// The integrator is kept across calls, so the session is set again before each use.
			// This way it always acts for the current session.
			moAdvIntegrator.setSession(moSession);

			if (moLog.isDebugEnabled()) {
				moLog.debug("Session set for AMSIntegrator.");
			} // end if
			
			/*
			 * Import the document using the Advantage XML created above
			 */
			loImpResponse = performImport(lsAdvXML, fsHeaderType, fsRequestor,
					fsRecipient, fsFormServerId);

			if (loImpResponse == null) {
				moLog.error("Could not import document.");
				AMSDataObject.raiseException("Could not import document.", moSession,
						2); // returns to client
				return (null);
			} // end if

			// Submit is attempted only when the import returned no messages. Otherwise the import
			// errors are written into the form XML, and that XML is still returned after the error
			// is raised.
			if (loImpResponse.getAmsMsgs().size() == 0) {

				// Submit the document using the Advantage XML created above
				loSubResponse = performSubmit(lsAdvXML, fsHeaderType,
						fsRequestor, fsRecipient, fsFormServerId);

				if (loSubResponse == null) {
					moLog.error("Could not submit document.");
					AMSDataObject.raiseException("Could not submit document.",
							moSession, 2); // returns to
					     // client
					return (null);
				} // end if

				// On success, setErrors is passed null so that any error markup left in the form
				// is recalculated. The hard-error branch also returns the form XML with the errors
				// set, after raising to the client.
				if (loSubResponse.isSuccess()) {
					if (moLog.isInfoEnabled()) {
						moLog.info("Submit Success.");
					} // end if

					// Re-caclulate all errors prior to displaying them
					lsFormXML = LiveCycleUtil.setErrors(lsFormXML, null);
				} else if (loSubResponse.hasHardErrors()) {
					// Display the hard error messages
					lsFormXML = LiveCycleUtil.setErrors(lsFormXML, loSubResponse
							.getPDFErrorXML());
					moLog.error("Submit action failed.");
					AMSDataObject.raiseException("Submit action failed.",
							moSession, 2); // returns to
					     // client
				} else {
					moLog.error("Submit action: Unknown Response.");
					AMSDataObject.raiseException("Submit action: Unknown Response.",
							moSession, 2); // returns to
					     // client
				} // end if-else
			} else {
				// Display the hard error messages
				lsFormXML = LiveCycleUtil.setErrors(lsFormXML, loImpResponse
						.getPDFErrorXML());

				moLog.error("Import action failed.");
				AMSDataObject.raiseException("Import action failed.",
						moSession, 2); // returns to client

			} // end if-else

			return lsFormXML;

		} catch (Exception exp) {
			moLog.error("Failed processing the form.", exp);
			AMSDataObject
					.raiseException(
							"Failed processing the form. Please contact your system administrator.",
							moSession, 2); // returns to
			// client

			throw new FormsIntegratorException(exp);
		} // end catch

	} // end public String processForm

	/**
	 * This routine extracts the Form XML data from Live Cycle Server given a
	 * serialized form buffer (in bytes).
	 * 
	 * @param fbBuffer
	 *            Contains the Form data serialized to bytes
	 * @return Form data in XML format to be used in form generation
	 */
	public String extractFormXML(byte[] fbBuffer, String fsEnvironmentBuffer,
			String fsUserAgent, String fsOptions, String fsFormServerId)
			throws FormsIntegratorException {
		String lsFormXML = null;
		StringBuffer loFormBufferXML = null;
		String lsLine = null;
		InputStream loInputStream = null;
		BufferedReader loInReader = null;

		Document loInDataDoc = null;
		FormsResult loFormsResult = null;

		ServiceClientFactory loServiceClientFactory = null;
		FormsServiceClient loFormServiceClient = null;

		Properties loConnectionProps = new Properties();

		RenderOptionsSpec loRenderOptionsSpec = new RenderOptionsSpec();

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return null;
		} // end if
		
		if (moLog.isDebugEnabled()) {
			moLog.debug("fsEnvironmentBuffer: " + fsEnvironmentBuffer);
			moLog.debug("fsUserAgent: " + fsUserAgent);
			moLog.debug("fsOptions: " + fsOptions);
			moLog.debug("fsFormServerId: " + fsFormServerId);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if ((fbBuffer == null)
				|| AMSStringUtil.strIsEmpty(fsEnvironmentBuffer)
				|| AMSStringUtil.strIsEmpty(fsOptions)
				|| AMSStringUtil.strIsEmpty(fsFormServerId)) {

			moLog.error("One or more parameters to extractFormXML are invalid.");
			return null;
		} // end if

		/*
		 * Get the LiveCycle Server configuration parameters
		 */
		String lsWsHostAddr = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"WS_HOST_ADDR", moSession);
		String lsWsPortNo = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"WS_PORT_NO", moSession);
		String lsLCUserName = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"CREDENTIAL_USER_NAME", moSession);
		String lsLCPassword = LiveCycleUtil.getFormServerParm(fsFormServerId,
				"CREDENTIAL_PASSWORD", moSession);

		/*
		 * Set the connection properties
		 */
		loConnectionProps.setProperty("DSC_DEFAULT_EJB_ENDPOINT", "iiop://"
				+ lsWsHostAddr + ":" + lsWsPortNo);
		loConnectionProps.setProperty("DSC_TRANSPORT_PROTOCOL", "EJB");
		loConnectionProps.setProperty("DSC_SERVER_TYPE", "WebSphere");
		loConnectionProps.setProperty("DSC_CREDENTIAL_USERNAME", lsLCUserName);
		loConnectionProps.setProperty("DSC_CREDENTIAL_PASSWORD", lsLCPassword);

		if (moLog.isDebugEnabled()) {
			moLog.debug("lsWsHostAddr: " + lsWsHostAddr);
			moLog.debug("lsWsPortNo: " + lsWsPortNo);
			moLog.debug("lsLCUserName: " + lsLCUserName);
			moLog.debug("lsLCPassword: ********");
		} // end if

		/*
		 * Get the Form XML from the Live Cycle Server using the buffered form
		 */
		try {

			loServiceClientFactory = ServiceClientFactory
					.createInstance(loConnectionProps);
			loFormServiceClient = new FormsServiceClient(loServiceClientFactory);

			// The fbBuffer is a byte array and needs to be converted into
			// a Document object to be used in the process form submission
			loInDataDoc = new Document(fbBuffer);

			// These options ask the Forms service for the submitted data as XML, which
			// getOutputString returns below.
			loRenderOptionsSpec.setOutputType(OutputType.FullHTMLTags);
			loRenderOptionsSpec.setPDF2XDP(true);
			loRenderOptionsSpec.setXMLData(true);

			// FormsResult contains the Form XML data
			loFormsResult = loFormServiceClient.processFormSubmission(
					loInDataDoc, fsEnvironmentBuffer, fsUserAgent,
					loRenderOptionsSpec);

			lsFormXML = loFormsResult.getOutputString();

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsFormXML after processing form: " + lsFormXML);
			} // end if

			loInputStream = new ByteArrayInputStream(lsFormXML
					.getBytes("UTF-8"));

			loInReader = new BufferedReader(new InputStreamReader(loInputStream));

			loFormBufferXML = new StringBuffer();
			// readLine drops every line terminator, so CRLF and LF input both come out as LF. A
			// blank line is stored as a single space, so no line in the result is empty, and the
			// result always ends with "\n".
			while ((lsLine = loInReader.readLine()) != null) {
				if (lsLine.length() == 0) {
					lsLine = " ";
				} // end if

				loFormBufferXML.append(lsLine);
				loFormBufferXML.append("\n");
			} // end while

			loInputStream.close();
			lsFormXML = loFormBufferXML.toString();

			// Take care of platform differences
			lsFormXML = AMSStringUtil.replace(lsFormXML, "\n>", ">");
			lsFormXML = AMSStringUtil.replace(lsFormXML, "\n/>", "/>");

			// Replace encoded carriage returns with carriage returns
			// and linefeeds
			lsFormXML = AMSStringUtil.replace(lsFormXML, "&#13;", "\r\n");


			// Remove extraneous attributes from the returned Form XML
			lsFormXML = LiveCycleUtil.stripOnlineXFAHeader(lsFormXML);
			
			if (moLog.isDebugEnabled()) {
				moLog.debug("lsFormXML after stripping XFA header: " + lsFormXML);
			} // end if

			return lsFormXML;
		} catch (Exception foExp) {
			moLog.error("Unable to extract Form XML.", foExp);
			AMSDataObject.raiseException(
					"Unable to extract Form XML. Please contact your system administrator.",
					moSession, 2); // returns to client
			throw new FormsIntegratorException(foExp);
		} // end catch

	} // end public String extractFormXML

	/**
	 * This routine adds the attachment (serialized to a byte array) to the
	 * Advantage document.
	 * 
	 * @param fbAttachBytes
	 *            Contains the attachment serialized to a byte array.
	 * @param fsFileName
	 *            Attachment file name
	 * @param fsDescription
	 *            Attachment description
	 * @param fiType
	 *            The type of attachment (0 defaults to 1)
	 * @param fsUserId
	 *            UserID of the Advantage User
	 * @param fsDocXML
	 *            The Advantage XML document we're attaching to (must have
	 *            complete key identifying)
	 * @return Returns true on success, false otherwise
	 */
	public boolean addAttachmentToDoc(byte[] fbAttachBytes, String fsFileName,
			String fsDescription, int fiType, String fsUserId, String fsDocXML)
			throws FormsIntegratorException {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return false;
		} // end if
		
		if (moLog.isDebugEnabled()) {
			moLog.debug("fsFileName: " + fsFileName);
			moLog.debug("fsDescription: " + fsDescription);
			moLog.debug("fsUserId: " + fsUserId);
			moLog.debug("fsDocXML: " + fsDocXML);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if ((fbAttachBytes == null) || AMSStringUtil.strIsEmpty(fsFileName)
				|| AMSStringUtil.strIsEmpty(fsDescription)
				|| AMSStringUtil.strIsEmpty(fsUserId)
				|| AMSStringUtil.strIsEmpty(fsDocXML)) {

			moLog.error("One or more parameters to addAttachmentToDoc are invalid.");
			return false;
		} // end if

		// A type of 0 is changed to 1 before the attachment is added.
		if (fiType == 0) {
			fiType = 1;
		} // end if

		try {

			// Records whether a transaction was already open. The commit below runs only when this
			// method opened one, so a caller's own transaction is left for the caller to commit.
			boolean lboolTxInProg = moSession.isTransactionInProgress();

			// Need the DOC_CD, DOC_DEPT_CD, DOC_ID and DOC_VERS_NO to identity
			// the doc
			// and then retrieve it if it exists.

			AdvDocInfo loDocInfo = new AdvDocInfo();

			loDocInfo.loadDocFromXML(fsDocXML);

			String lsDocCd = loDocInfo.getDocCode();
			String lsDocDeptCd = loDocInfo.getDocDeptCode();
			String lsDocId = loDocInfo.getDocId();
			// The version must parse as an int. A value of 0 means the draft version is looked up
			// and used instead.
			int liVersNo = Integer.valueOf(loDocInfo.getDocVersion())
					.intValue();

			SearchRequest loSearchReq = new SearchRequest();

			AMSDocCatalog loOrig = null;
			AMSDocHeader loDocHeader = null;
			ByteArrayInputStream loByteIn = null;

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsDocCd: " + lsDocCd);
				moLog.debug("lsDocDeptCd: " + lsDocDeptCd);
				moLog.debug("lsDocId: " + lsDocId);
				moLog.debug("liVersNo: " + String.valueOf(liVersNo));
			} // end if

			if (liVersNo == 0) {

				/*-------------------------------------------*
				 * if the version no is blank, the default is a
				 * draft version so we have to retrieve it.
				 *-------------------------------------------*/
				AMSDocHeader loDocHdr = AMSDocHeader.getDraftVersion(moSession,
						lsDocCd, lsDocDeptCd, lsDocId);

				if (loDocHdr == null) {
					moLog
							.error("Could not obtain a draft version"
									+ "for the specified document.");
					AMSDataObject
							.raiseException(
									"Could not obtain a draft version"
											+ "for the specified document.",
									moSession, 2); // returns
					// to
					// client

					return (false);
				} // end if

				// Retrieve the draft version number so that
				// we can add the attachment to the document.

				liVersNo = loDocHdr.getData("DOC_VERS_NO").getint();

				if (moLog.isDebugEnabled()) {
					moLog.debug("Version number was blank, new liVersNo: "
							+ String.valueOf(liVersNo));
				} // end if

			} // end if

			/*-------------------------------------------*
			 * Now we can attempt to retrieve the document
			 * in order to attach the item to it.
			 *-------------------------------------------*/

			loSearchReq = new SearchRequest();

			loSearchReq.addParameter("DOC_HDR", "DOC_CD",
					lsDocCd);
			loSearchReq.addParameter("DOC_HDR", "DOC_DEPT_CD",
					lsDocDeptCd);
			loSearchReq.addParameter("DOC_HDR", "DOC_ID", lsDocId);
			loSearchReq.addParameter("DOC_HDR", "DOC_VERS_NO",
					String.valueOf(liVersNo));

			loOrig = (AMSDocCatalog) AMSDataObject.getObjectByKey(
					"DOC_HDR", loSearchReq, moSession);

			// A document missing from the catalog, or one without a header, returns false without
			// raising a message to the client.
			if (loOrig == null) {

				/*-------------------------------------------*
				 * The document could not be found in the
				 * document catalog.
				 *-------------------------------------------*/

				moLog.error("Failed to retrieve the document"
						+ " from the document catalog.");
				return (false);
			} // end if

			/*
			 * Verify access to original document
			 */

			loDocHeader = loOrig.getDocumentHeader();

			if (loDocHeader == null) {
				moLog.error("Could not access the original document header.");
				return (false);
			} // end if

			/*
			 * Add the file attachment
			 */

			loByteIn = new ByteArrayInputStream(fbAttachBytes);

			// A null result from addObjectAttachment is treated as failure.
			if (loDocHeader.addObjectAttachment(loByteIn, fsFileName,
					fsDescription, fiType, new VSDate(), fsUserId) == null) {
				moLog.error("Unable to add attachment.");
				AMSDataObject.raiseException(
						"Unable to add attachment."
								+ " Please contact your system administrator.",
						moSession, 2); // returns to client
				return (false);
			} // end if

			if (!lboolTxInProg && moSession.isTransactionInProgress()) {
				if (!commitTransaction()) {
					AMSDataObject.raiseException(
							"Unable to add attachment."
									+ " Please contact your system administrator.",

							moSession, 2); // returns
					// to
					// client
					return (false);
				} // end if

			} // end if

			moLog.info("Adding attachment was successful.");

			return true;

		} catch (Exception exp) {
			moLog.error("Unable to add attachment.", exp);
			AMSDataObject.raiseException(

			"Unable to add attachment. Please contact your system administrator.",
					moSession, 2); // returns to client
			throw new FormsIntegratorException(exp);
		} // end catch

	} // end public boolean addAttachmentToDoc

	/**
	 * Sends request to AMSIntegrator to import a given Advantage XML document,
	 * which may be original or deferred, depending on its specified content.
	 * IMPORTANT NOTE: The document cannot already exist, or this operation will
	 * fail.
	 * 
	 * @param fsXml
	 *            XML document to be imported
	 * @param fsHeaderType
	 * @param fsRequestor
	 * @param fsRecipient
	 * @param fsFormServerId
	 *            LiveCycle Server ID
	 * @return AdvImportResponse
	 */

	public AdvImportResponse performImport(String fsXml, String fsHeaderType,
			String fsRequestor, String fsRecipient, String fsFormServerId)
			throws FormsIntegratorException {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return null;
		} // end if
		
		if (moLog.isDebugEnabled()) {
			moLog.debug("fsXml: " + fsXml);
			moLog.debug("fsHeaderType: " + fsHeaderType);
			moLog.debug("fsRequestor: " + fsRequestor);
			moLog.debug("fsRecipient: " + fsRecipient);
			moLog.debug("fsFormServerId: " + fsFormServerId);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if (AMSStringUtil.strIsEmpty(fsXml)
				|| AMSStringUtil.strIsEmpty(fsHeaderType)
				|| AMSStringUtil.strIsEmpty(fsRequestor)
				|| AMSStringUtil.strIsEmpty(fsRecipient)
				|| AMSStringUtil.strIsEmpty(fsFormServerId)) {

			moLog.error("One or more parameters to performImport are invalid.");
			return null;
		} // end if

		AdvImportResponse loAdvIntResp = null;
		boolean lboolOrig = false;
		boolean lboolTxInProg = moSession.isTransactionInProgress();

		try {

			// Figure out whether it's original or deferred
			AdvDocInfo loDocInfo = new AdvDocInfo();

			String lsImpMsg = ""; // Import message to be passed to XSL
			String lsImportResult = ""; // Import result document

			loDocInfo.loadDocFromXML(fsXml);
			String lsImportMode = loDocInfo.getDocImportMode();

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsImportMode: " + lsImportMode);
			} // end if

			// Only OE, UD and MOD are accepted. OE is parsed as an original document; the other
			// two are parsed as deferred.
			if (!(lsImportMode.equals("OE")
					|| lsImportMode.equals("UD") || lsImportMode
					.equals("MOD"))) {

				moLog.error("Invalid DOC_IMPORT_MODE of " + lsImportMode
						+ " specified.");
				AMSDataObject.raiseException("Invalid DOC_IMPORT_MODE specified.",
						moSession, 2); // returns to
				// client
				return (null);
			} // end if

			if (lsImportMode.equals("OE")) {
				lboolOrig = true;
			} // end if

			lsImpMsg = IntegratorHelper.createImportMsg(fsXml, fsHeaderType,
					fsRequestor, fsRecipient, fsFormServerId, moSession);

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsImpMsg: " + lsImpMsg);
				moLog.debug("lboolOrig: " + String.valueOf(lboolOrig));
			} // end if
			
			/*
			 * Import the document.
 			 * Make sure that the session is re-established
			 */
			if (moAdvIntegrator == null) {
				moAdvIntegrator = new AMSIntegrator(true);
			} // end if

			moAdvIntegrator.setSession(moSession);
			
			lsImportResult = moAdvIntegrator.executeAction(lsImpMsg);
			if (moLog.isDebugEnabled()) {
				moLog.debug("lsImportResult: " + lsImportResult);
			} // end if

			/*
			 * Next we'll parse the result, and get reference to the original
			 * document.
			 */

			if (lboolOrig) { // If it's original

				loAdvIntResp = AdvImportResponse.parseXMLResponse(XMLUtil
						.transformToNode(lsImportResult), true);

			} else { // Else it's deferred

				loAdvIntResp = AdvImportResponse.parseXMLResponse(XMLUtil
						.transformToNode(lsImportResult), false);
			} // end if-else

			// The commit happens before the return code is checked, so a response with -1 is still
			// committed. Its errors are issued to the client, and the response is still returned.
			if (!lboolTxInProg && moSession.isTransactionInProgress()) {
				if (!commitTransaction()) {
					AMSDataObject.raiseException(
							"Import action failed."
									+ " Please contact your system administrator.",
							moSession, 2); // returns
					// to
					// client

					return (null);
				} // end if
			} // end if

			if (loAdvIntResp.getReturnCode() == -1) {
				issueResponseErrors(loAdvIntResp.getErrorIterator());
			} // end if

			return loAdvIntResp;

		} catch (Exception exp) {
			moLog.error("Import action failed.", exp);
			AMSDataObject
					.raiseException(
							"Import action failed. Please contact your system administrator.",
							moSession, 2); // returns to
			// client
			throw new FormsIntegratorException(exp);
		} // end catch

	} // end public AdvImportResponse performImport

	/**
	 * Sends request to AMSIntegrator to submit a given Advantage XML document.
	 * IMPORTANT NOTE: The document cannot already exist, or this operation will
	 * fail.
	 * 
	 * @param fsXml
	 *            XML document to be submitted
	 * @param fsHeaderType
	 * @param fsRequestor
	 * @param fsRecipient
	 * @param fsFormServerId
	 *            LiveCycle Server ID
	 * @return AdvValSubResponse
	 */
	public AdvValSubResponse performSubmit(String fsXml, String fsHeaderType,
			String fsRequestor, String fsRecipient, String fsFormServerId)
			throws FormsIntegratorException {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return null;
		} // end if
		
		if (moLog.isDebugEnabled()) {
			moLog.debug("fsXml: " + fsXml);
			moLog.debug("fsHeaderType: " + fsHeaderType);
			moLog.debug("fsRequestor: " + fsRequestor);
			moLog.debug("fsRecipient: " + fsRecipient);
			moLog.debug("fsFormServerId: " + fsFormServerId);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if (AMSStringUtil.strIsEmpty(fsXml)
				|| AMSStringUtil.strIsEmpty(fsHeaderType)
				|| AMSStringUtil.strIsEmpty(fsRequestor)
				|| AMSStringUtil.strIsEmpty(fsRecipient)
				|| AMSStringUtil.strIsEmpty(fsFormServerId)) {

			moLog.error("One or more parameters to performSubmit are invalid.");
			return null;
		} // end if

		AdvValSubResponse loAdvSubResp = null;
		boolean lboolTxInProg = moSession.isTransactionInProgress();

		try {

			AdvDocInfo loDocInfo = new AdvDocInfo();

			loDocInfo.loadDocFromXML(fsXml);

			String lsSubMsg = IntegratorHelper.createSubmitMsg(loDocInfo,
					fsHeaderType, fsRequestor, fsRecipient, fsFormServerId,
					moSession);

			String lsSubmitResult = ""; // Submit result message

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsSubMsg: " + lsSubMsg);
			} // end if
			
			/*
			 * Submit the document.
 			 * Make sure that the session is re-established
			 */
			if (moAdvIntegrator == null) {
				moAdvIntegrator = new AMSIntegrator(true);
			} // end if

			moAdvIntegrator.setSession(moSession);
			
			lsSubmitResult = moAdvIntegrator.executeAction(lsSubMsg);

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsSubmitResult: " + lsSubmitResult);
			} // end if

			/*
			 * Parse out the AdvValSubResponse
			 */
			loAdvSubResp = AdvValSubResponse.parseXMLResponse(XMLUtil
					.transformToNode(lsSubmitResult));

			if (loAdvSubResp.isSuccess()) {
				moLog.info("Successfully submitted.");
			} else if (loAdvSubResp.hasHardErrors()) {
				issueResponseErrors(loAdvSubResp.getErrorIterator());
				moLog.error("Submission has errors.");

				// A submit with hard errors leads to a discard of the document. If the discard
				// fails, it is only logged, and the submit response is still returned.
				if (!performDiscard(loDocInfo, fsHeaderType, fsRequestor,
						fsRecipient, fsFormServerId)) {
					moLog.error("Document could not be discarded.");
				} // end if
			} else if (loAdvSubResp.hasOverrideableErrors()) {
				// Overrideable errors are only logged as warnings. They are not issued to the
				// client here.
				moLog.warn("Submission has overrideable errors.");
			} else {
				moLog.error("Unexpected response from AMSIntegrator.");
			} // end if-else

			if (!lboolTxInProg && moSession.isTransactionInProgress()) {
				if (!commitTransaction()) {
					AMSDataObject.raiseException(
							"Submit action failed."
									+ " Please contact your system administrator.",
							moSession, 2); // returns
					// to
					// client
					return (null);
				} // end if
			} // end if

			return loAdvSubResp;

		} catch (Exception exp) {
			moLog.error("Submit action failed.", exp);
			AMSDataObject
					.raiseException(
							"Submit action failed. Please contact your system administrator.",
							moSession, 2); // returns to
					// client
			throw new FormsIntegratorException(exp);
		} // end catch

	} // end public AdvValSubResponse performSubmit

	/**
	 * Sends request to AMSIntegrator to validate a given Advantage XML
	 * document. IMPORTANT NOTE: The document should not already exist.
	 * 
	 * @param fsXml
	 *            XML document to be validated
	 * @param fsHeaderType
	 * @param fsRequestor
	 * @param fsRecipient
	 * @param fsFormServerId
	 *            LiveCycle Server ID
	 * @return AdvValSubResponse
	 */
	public AdvValSubResponse performValidate(String fsXml,
			String fsHeaderType, String fsRequestor, String fsRecipient,
			String fsFormServerId) throws FormsIntegratorException {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return null;
		} // end if

		if (moLog.isDebugEnabled()) {
			moLog.debug("fsXml: " + fsXml);
			moLog.debug("fsHeaderType: " + fsHeaderType);
			moLog.debug("fsRequestor: " + fsRequestor);
			moLog.debug("fsRecipient: " + fsRecipient);
			moLog.debug("fsFormServerId: " + fsFormServerId);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if (AMSStringUtil.strIsEmpty(fsXml)
				|| AMSStringUtil.strIsEmpty(fsHeaderType)
				|| AMSStringUtil.strIsEmpty(fsRequestor)
				|| AMSStringUtil.strIsEmpty(fsRecipient)
				|| AMSStringUtil.strIsEmpty(fsFormServerId)) {

			moLog
					.error("One or more parameters to performValidate are invalid.");
			return null;
		} // end if

		AdvValSubResponse loAdvValResp = null;
		boolean lboolTxInProg = moSession.isTransactionInProgress();

		try {

			AdvDocInfo loDocInfo = new AdvDocInfo();
			loDocInfo.loadDocFromXML(fsXml);

			String lsValMsg = IntegratorHelper.createValidateMsg(loDocInfo,
					fsHeaderType, fsRequestor, fsRecipient, fsFormServerId,
					moSession);

			String lsValidateResult = ""; // Validate result message

			/*
			 * Validate the document. Make sure that the session is
			 * re-established
			 */
			if (moAdvIntegrator == null) {
				moAdvIntegrator = new AMSIntegrator(true);
			} // end if

			moAdvIntegrator.setSession(moSession);

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsValMsg: " + lsValMsg);
			} // end if
			
			lsValidateResult = moAdvIntegrator.executeAction(lsValMsg);

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsValidateResult: " + lsValidateResult);
			} // end if

			/*
			 * Parse out the AdvValSubResponse
			 */
			loAdvValResp = AdvValSubResponse.parseXMLResponse(XMLUtil
					.transformToNode(lsValidateResult));

			if (!lboolTxInProg && moSession.isTransactionInProgress()) {
				if (!commitTransaction()) {
					AMSDataObject.raiseException(
							"Validate action failed."
									+ " Please contact your system administrator.",
							moSession, 2); // returns
					// to
					// client
					return (null);
				} // end if
			} // end if

			// Hard errors are issued only after any commit. The response is returned whether or
			// not it has errors.
			if (loAdvValResp.hasHardErrors()) {
				issueResponseErrors(loAdvValResp.getErrorIterator());
			} // end if

			return loAdvValResp;

		} catch (Exception exp) {
			moLog.error("Validate action failed.", exp);
			AMSDataObject
					.raiseException(
							"Validate action failed. Please contact your system administrator.",
							moSession, 2); // returns to
					// client
			throw new FormsIntegratorException(exp);
		} // end catch

	} // end public AdvValSubResponse performValidate

	/**
	 * Sends request to AMSIntegrator to discard a given Advantage XML document.
	 * IMPORTANT NOTE: The document should already exist.
	 * 
	 * @param foDocInfo
	 *            Object used to create the Message
	 * @param fsHeaderType
	 * @param fsRequestor
	 * @param fsRecipient
	 * @param fsFormServerId
	 *            LiveCycle Server ID
	 * @return boolean
	 */
	public boolean performDiscard(AdvDocInfo foDocInfo, String fsHeaderType,
			String fsRequestor, String fsRecipient, String fsFormServerId)
			throws FormsIntegratorException {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return false;
		} // end if
		
		if (moLog.isDebugEnabled()) {
			moLog.debug("fsHeaderType: " + fsHeaderType);
			moLog.debug("fsRequestor: " + fsRequestor);
			moLog.debug("fsRecipient: " + fsRecipient);
			moLog.debug("fsFormServerId: " + fsFormServerId);
		} // end if

		/*
		 * Check the parameters before proceeding
		 */
		if ((foDocInfo == null) || AMSStringUtil.strIsEmpty(fsHeaderType)
				|| AMSStringUtil.strIsEmpty(fsRequestor)
				|| AMSStringUtil.strIsEmpty(fsRecipient)
				|| AMSStringUtil.strIsEmpty(fsFormServerId)) {

			moLog.error("One or more parameters to performDiscard are invalid.");
			return false;
		} // end if

		try {

			boolean lboolTxInProg = moSession.isTransactionInProgress();

			String lsDiscMsg = IntegratorHelper.createDiscardMsg(foDocInfo,
					fsHeaderType, fsRequestor, fsRecipient, fsFormServerId,
					moSession);
			String lsDiscardResult = ""; // Discard result message

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsDiscMsg: " + lsDiscMsg);
			} // end if

			/*
			 * Discard the document. Make sure that the session is
			 * re-established
			 */
			if (moAdvIntegrator == null) {
				moAdvIntegrator = new AMSIntegrator(true);
			} // end if

			moAdvIntegrator.setSession(moSession);

			lsDiscardResult = moAdvIntegrator.executeAction(lsDiscMsg);

			if (moLog.isDebugEnabled()) {
				moLog.debug("lsDiscardResult: " + lsDiscardResult);
			} // end if

			if (!lboolTxInProg && moSession.isTransactionInProgress()) {
				if (!commitTransaction()) {

					AMSDataObject.raiseException(
							"Discard action failed."
									+ " Please contact your system administrator.",
							moSession, 2); // returns
					// to
					// client
					return false;
				} // end if
			} // end if

			// If a valid result is returned, the process succeeded. The
			// return
			// message can be parsed further if necessary.
			if (AMSStringUtil.strIsEmpty(lsDiscardResult)) {
				moLog.error("Discard action failed.");
				return false;
			} // end if

		} catch (Exception exp) {
			moLog.error("Discard action failed.", exp);
			AMSDataObject
					.raiseException(
							"Discard action failed. Please contact your system administrator.",
							moSession, 2); // returns to
			// client

			throw new FormsIntegratorException(exp);
		} // end catch

		return true;

	} // end public boolean performDiscard

	/**
	 * Gets the AdvErrorMessages on the AdvImportResponse object and issue it to
	 * the AMSErrorStack.
	 * 
	 * @param foErrorIterator
	 *            Reference to the Error messages.
	 */
	public void issueResponseErrors(Iterator foErrorIterator) {

		/*
		 * Check the Session object before proceeding
		 */
		if (moSession == null) {
			moLog.error("Session for AMSLiveCycleIntegrator not defined.");
			return;
		} // end if
		
		AdvErrorMessage loAdvErrorMessage = null;
		// A message with a blank severity reuses the level of the message before it, or -1 if it
		// is the first.
		int liSeverity = -1;
		String lsErrorMsg = "";

		// The iterator must not be null. Each element must be an AdvErrorMessage with a non-null
		// message text, because startsWith is called on it.
		while (foErrorIterator.hasNext()) {

			loAdvErrorMessage = (AdvErrorMessage) foErrorIterator.next();

			if (!AMSStringUtil.strIsEmpty(loAdvErrorMessage.getSeverityLevel())) {
				liSeverity = Integer.parseInt(loAdvErrorMessage
						.getSeverityLevel());
			} // end if

			// Messages beginning "Line Processing" are skipped. All other messages are both logged
			// and raised with their own component, attribute, context and override values.
			lsErrorMsg = loAdvErrorMessage.getErrorMsg();

			// Line processing messages are not issued
			if (!lsErrorMsg.startsWith("Line Processing")) {
				moLog.error(loAdvErrorMessage.getErrorMsg());
				AMSDataObject.raiseException(loAdvErrorMessage.getErrorMsg(),
						null, loAdvErrorMessage.getComponentName(),
						loAdvErrorMessage.getAttributeId(), loAdvErrorMessage
								.getErrorContext(), liSeverity, moSession,
						loAdvErrorMessage.getMsgId(), loAdvErrorMessage
								.getOverride(), true);
			} // end if

		} // end while

	} // end public void issueResponseErrors ()

	/**
	 * Commits the current transaction. Returns true on success, false otherwise.
	 * 
	 * @return
	 * @throws FormsIntegratorException
	 */
	public boolean commitTransaction() throws FormsIntegratorException {
		try {
			moSession.commit();

			moLog.debug("Committed transaction.");
			return (true);
		} catch (Exception foExcp) {
			// If the commit fails, the transaction is rolled back and false is returned. The
			// rollback needs a VSORBSessionImpl: any failure there, including a failed cast, is
			// rethrown as FormsIntegratorException.
			moLog.error("Error committing transaction, rolling back."
					+ foExcp);
			foExcp.printStackTrace();
			try {
				((VSORBSessionImpl) moSession).rollback();
				return (false);
			} catch (Exception foExcp2) {
				moLog.error("Error when rolling back. " + foExcp2);
				throw new FormsIntegratorException(foExcp2);
			} // end catch
		} // end catch
	} // end public boolean commitTransaction

	/**
	 * Counts the number of <Error> nodes in the given Advantage XML.
	 * 
	 * @param fsXMLDoc
	 *            Advantage XML.
	 * @return An array of Strings containing the error count, field names with
	 *         errors, and error messages of the form:
	 *         [<error count>][<DocMsg1,DocMsg2,...>]
	 *         [{<fld|msg,fld|msg,...},{<fld|msg,fld|msg,...}]
	 */
	private String[] countErrors(String fsXMLDoc) {
		// Slots 1 and 2 start as "" so that "+=" appends without a leading "null". Slot 0 is
		// filled only after the scan ends. Any exception returns null instead of a partial array,
		// and the caller checks for null before reading slot 0.
		String lsErrorInfo[] = new String[] { null, "", "" };
		int liErrCount = 0;

		try {
			// Check for the presence of <DOC_MSG_TXT>
			if (fsXMLDoc.indexOf("<DOC_MSG_TXT") >= 0) {
				// If <DOC_MSG_TXT> is present ...

				// Skip past the opening <DOC_MSG_TXT ...> tag
				String lsErrorMsgs = fsXMLDoc.substring(fsXMLDoc
						.indexOf("<DOC_MSG_TXT")
						+ 27, fsXMLDoc
						.indexOf("</DOC_MSG_TXT>"));

				StringTokenizer loSt1 = new StringTokenizer(lsErrorMsgs,
						"\n");
				StringTokenizer loSt2 = null;
				int liCtr = 0; // Error rows counter
				int liCtr2 = 0; // Error fields counter
				String lsErrorMsg = null; // Error row
				String lsTempStr = null;
				String lsRowMsg = null; // Message of the row's field
				// Loop until there are no more <ERROR> nodes
				while (loSt1.hasMoreTokens()) {
					liCtr++;
					liCtr2 = 0;
					lsRowMsg = null;

					// Get the <ERROR> node using the newline character as
					// delimiter
					lsErrorMsg = loSt1.nextToken();

					// The tokenizer returns each "@" as a token of its own, so liCtr2 counts the
					// delimiters as well as the fields. An empty field between two adjacent "@"s
					// produces no token at all, so the positions tested below shift whenever a row
					// has "@@".
					loSt2 = new StringTokenizer(lsErrorMsg, "@", true);

					// Get the fields within the <ERROR> node using "@" as
					// delimiter
					while (loSt2.hasMoreTokens()) {
						liCtr2++;
						lsTempStr = loSt2.nextToken();

						// Ignore the delimiter
						if (lsTempStr.equals("@")) {
							continue;
						} // end if

						// If the field is the one containing the field
						// (Error Component), get its value and append it to
						// lsErrorInfo[1], along with the error count
						if ((liCtr2 == 7) && (lsTempStr.length() > 0)) {
							// A field name is recorded only when the token at position 7 is not
							// empty. Setting lsRowMsg to "" marks the row as having a field, so
							// exactly one message line is added for it below, even if no message
							// parts follow. For example, two rows whose seventh tokens are "AMT"
							// and "DT" give "AMT;DT;" here and a final count of 2.
							lsErrorInfo[1] += lsTempStr + ";";
							liErrCount++;
							lsRowMsg = "";
						} else if (liCtr2 == 13) {
							// Message parts are kept only for rows that recorded a field name, so
							// a row without one adds nothing to either list. This keeps the field
							// list and the message lines paired one to one.
							if (lsTempStr.length() > 0 && lsRowMsg != null) {
								lsRowMsg += lsTempStr;
							} // end if
						} else if (liCtr2 == 14) {
							if (lsTempStr.length() > 0 && lsRowMsg != null) {
								lsRowMsg += lsTempStr;
							} // end if
						} else if (liCtr2 == 15) {
							// The part at position 15 is joined with a leading "@". For example,
							// parts "Value", " too large" and "X" make the message "Value too
							// large@X".
							if (lsTempStr.length() > 0 && lsRowMsg != null) {
								lsRowMsg += "@" + lsTempStr;
							} // end if
						} // end else if
					} // end while

					// One message for each field, a line each, its parts
					// joined as the row had them
					if (lsRowMsg != null) {
						// Each recorded field gets exactly one line here, in the same order as the
						// names in lsErrorInfo[1]. outputErrorMessages pairs them by position, so
						// the two must be appended together or not at all.
						lsErrorInfo[2] += lsRowMsg + "\n";
					} // end if
				} // end while

			} // end if-else

			// Assemble error information
			lsErrorInfo[0] = Integer.toString(liErrCount);

			return lsErrorInfo;
		} catch (Exception foExp) {
			moLog.error("Cannot count errors in Advantage XML.", foExp);
			return (null);
		} // end catch

	} // end private String[] countErrors

	/**
	 * Formats an array of Strings containing field names with errors, error
	 * messages, and error count to Form XML-readable "FieldParams" tag.
	 * 
	 * @param fsErrorInfo
	 *            An array of Strings containing the error count, field names
	 *            with errors, and error messages.
	 * @return A string of "FieldParams" tags containing the error message,
	 *         field name, and error count information.
	 */
	private String outputErrorMessages(String fsErrorInfo[]) {

		StringBuffer lsbTemp = new StringBuffer(50);

		StringTokenizer loStFieldParams = new StringTokenizer(fsErrorInfo[1],
				";");
		// Each field has its own message line, in the same order, though
		// the message be empty or hold a ";"
		String lsErrorMsgs[] = fsErrorInfo[2].split("\n", -1);
		// The i-th field name is paired with the i-th message line. split with a limit of -1 keeps
		// trailing empty strings, so empty messages still hold their place. For example, "AMT;DT;"
		// with "m1\n\n" splits into ["m1", "", ""]: AMT gets "m1" and DT gets "".
		int liMsg = 0;

		while (loStFieldParams.hasMoreTokens()) {
			lsbTemp.append("<FieldParams>");
			lsbTemp.append("<FieldName>" + loStFieldParams.nextToken()
					+ "</FieldName>");
			// Rows were split only on "\n", so a message taken from CRLF text can still end in
			// "\r". The "\r" is removed before the message goes into the tag.
			lsbTemp.append("<ErrorMsg>" + lsErrorMsgs[liMsg++].replace("\r", "")
					+ "</ErrorMsg>");
			lsbTemp.append("</FieldParams>");
		} // end while

		// The count comes from slot 0, which equals the number of recorded field names, so it
		// matches the number of FieldParams blocks written above.
		lsbTemp.append("<ErrorCount>" + fsErrorInfo[0] + "</ErrorCount>");

		return (lsbTemp.toString());
	} // end private String outputErrorMessages

} // End public class AMSLiveCycleIntegrator
