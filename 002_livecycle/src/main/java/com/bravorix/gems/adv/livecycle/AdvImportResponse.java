package com.bravorix.gems.adv.livecycle;

import com.bravorix.gems.adv.common.AMSCommonConstants;
import com.bravorix.gems.adv.common.AMSLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Result of an import call: the return code, the parsed messages and, after a successful import,
 * the document identifiers.
 */
public class AdvImportResponse implements AMSCommonConstants, FormsConstants {

    private int miReturnCode;
    private List moAmsMsgs = null;
    private AdvDocInfo moDocIdentifier = null;

    private static Log moLog = AMSLogger.getLog(AdvImportResponse.class, "INTEGRATION");

    /**
     * AdvImportResponse no-arg constructor.
     */
    public AdvImportResponse() {
        // Starts with an empty list so parseXMLResponse can append messages. The other constructor
        // keeps the caller's list reference, and a null list there makes getPDFErrorXML and
        // getErrorIterator throw.
        moAmsMsgs = new ArrayList();
    }

    /**
     * AdvImportResponse constructor.
     * 
     * @param fiReturnCode ap_controller return code.
     * @param foAmsMsgs list of AdvErrorMessage objects.
     */
    public AdvImportResponse(int fiReturnCode, List foAmsMsgs, AdvDocInfo foDocIdentifier) {
        miReturnCode = fiReturnCode;
        moAmsMsgs = foAmsMsgs;
        moDocIdentifier = foDocIdentifier;
    }

    /**
     * Creates an AdvImportResponse object by parsing the AP_Controller response XML.
     * 
     * @param foAdvResp ap_controller response XML transformed to a Node.
     * 
     * @return new AdvImportResponse object, or null if the header is missing.
     * @throws MessageXMLException
     */
    public static AdvImportResponse parseXMLResponse(Node foAdvResp, boolean fboolIsOrig)
            throws MessageXMLException {

        AdvImportResponse loAdvIntResponse = new AdvImportResponse();
        Element loElmt = null;
        NodeList loErrList = null;
        Element loAmsErrData = null;
        AdvErrorMessage loNewErrMsg = null;

        // Get the return code.
        loElmt = XMLUtil.getElement(foAdvResp, "/AMS_INTEGRATION_MESSAGE/HEADER");
        // A missing header yields null rather than an exception, so callers must check for null.
        if (loElmt == null) {
            if (moLog.isErrorEnabled()) {
                moLog.error("Cannot find header in integration message.");
            }
            return null;
        }
        // A missing RETURN_CODE reads as "", and parseInt then throws NumberFormatException, which
        // is not wrapped in MessageXMLException.
        loAdvIntResponse.setReturnCode(Integer.parseInt(loElmt.getAttribute("RETURN_CODE")));
        if (moLog.isDebugEnabled()) {
            moLog.debug(
                    "Import response return code: " + loAdvIntResponse.getReturnCode());
            moLog.debug("fboolIsOrig: " + fboolIsOrig);
        }

        // If we are importing an orig file, we should not bother about
        // the Doc Id. The return code would be 0, but we could ignore the
        // Doc Id.
        if ((loAdvIntResponse.getReturnCode() == 0) && (!fboolIsOrig)) {
            loElmt = XMLUtil.getElement(foAdvResp, "/AMS_INTEGRATION_MESSAGE/BODY/AMS_DOCUMENT");
            if (loElmt != null) {

                // Create a new AdvDocInfo object.
                loAdvIntResponse.moDocIdentifier = new AdvDocInfo();

                loAdvIntResponse.getDocIdentifier().setDocCode(loElmt.getAttribute("DOC_CD"));
                loAdvIntResponse.getDocIdentifier().setDocDeptCode(
                        loElmt.getAttribute("DOC_DEPT_CD"));
                loAdvIntResponse.getDocIdentifier().setDocId(loElmt.getAttribute("DOC_ID"));
                // A missing DOC_VERS_NO comes back as "", not null, so getDocVersion returns ""
                // instead of "0".
                loAdvIntResponse.getDocIdentifier().setDocVersion(
                        loElmt.getAttribute("DOC_VERS_NO"));

            }
        }

        // OK - now look for errors.
        if (loAdvIntResponse.getReturnCode() == -1) {

            // Leading slashes make the search start at the document root.
            loErrList = XMLUtil.getNodeList(foAdvResp,
                    "/AMS_INTEGRATION_MESSAGE/BODY/AMS_LOG/AMS_MESSAGE");
            // Fall back to messages directly under BODY if none are found under AMS_LOG.
            if (loErrList.getLength() < 1) {
                loErrList = XMLUtil.getNodeList(foAdvResp,
                        "/AMS_INTEGRATION_MESSAGE/BODY/AMS_MESSAGE");
            }
            if (moLog.isDebugEnabled()) {
                moLog.debug("Number of errors: " + loErrList.getLength());
            }

            // Get attributes for error messages and construct instances of AdvErrorMessage
            for (int liCount = 0; liCount < loErrList.getLength(); liCount++) {
                // The cast assumes the path selects elements only.
                loAmsErrData = (Element) loErrList.item(liCount);
                loNewErrMsg = new AdvErrorMessage();

                // Populate objects from XML text using AMS_MESSAGE attributes as accessor
                // methods.
                loNewErrMsg.setComponentName(loAmsErrData.getAttribute("Component"));
                loNewErrMsg.setErrorContext(loAmsErrData.getAttribute("Context"));
                loNewErrMsg.setAttributeId(loAmsErrData.getAttribute("Attribute"));
                loNewErrMsg.setMsgId(loAmsErrData.getAttribute("Code"));
                loNewErrMsg.setSeverityLevel(loAmsErrData.getAttribute("Severity"));
                // Absent attributes arrive as empty strings, so isHardError treats a message with
                // no Override as not overridable.
                loNewErrMsg.setOverride(loAmsErrData.getAttribute("Override"));
                loNewErrMsg.setErrorMsg(XMLUtil.getTextContent(loAmsErrData));

                // Add error to list.
                loAdvIntResponse.getAmsMsgs().add(loNewErrMsg);
            }
        }

        return loAdvIntResponse;
    }

    /**
     * getPDFErrorXML - This method gets the error xml which will be used for creating the PDF
     * error form
     * 
     * @return String - formed xml for the PDF.
     */
    public String getPDFErrorXML() {

        // Every message is listed whatever its severity, the field name is always empty, and
        // ErrorCount is the list size. For two messages the result is two FieldParams followed by
        // <ErrorCount>2</ErrorCount>. There is no enclosing root element.
        Iterator loIter = moAmsMsgs.iterator();
        StringBuffer lsbStrBuff = new StringBuffer();
        AdvErrorMessage loTempErrMsg = null;

        if (loIter.hasNext()) {
            while (loIter.hasNext()) {
                lsbStrBuff.append("<FieldParams>");
                loTempErrMsg = (AdvErrorMessage) loIter.next();
                lsbStrBuff.append("<FieldName/>");
                lsbStrBuff.append("<ErrorMsg>").append(XMLUtil.escapeText(loTempErrMsg.getErrorMsg())).append(
                        "</ErrorMsg>");
                lsbStrBuff.append("</FieldParams>");
            }
        }

        lsbStrBuff.append("<ErrorCount>").append(moAmsMsgs.size()).append("</ErrorCount>");

        if (moLog.isDebugEnabled()) {
            moLog.debug("PDF error XML: " + lsbStrBuff.toString());
        }

        return lsbStrBuff.toString();
    }

    /**
     * Returns ap_controller's return code.
     * 
     * @return ap_controller return code.
     */
    public int getReturnCode() {
        return miReturnCode;
    }

    /**
     * Returns the list of AdvErrorMessage objects.
     * 
     * @return list of AdvErrorMessage objects.
     */
    public List getAmsMsgs() {
        return moAmsMsgs;
    }

    /**
     * Sets ap_controller's return code.
     */
    public void setReturnCode(int fiReturnCode) {
        miReturnCode = fiReturnCode;
    }

    /**
     * Return true if the present Integration Response represents a successful import. Else return
     * false.
     * 
     * @return hasImported
     */
    public boolean hasImported() {
        // Only 0 is success. The error code -1 and any other value give false.
        if (miReturnCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setAmsMsgs(List foAmsMsgs) {
        moAmsMsgs = foAmsMsgs;
    }

    public AdvDocInfo getDocIdentifier() {
        return moDocIdentifier;
    }

    public void setDocIdentifier(AdvDocInfo foDocIdentifier) {
        moDocIdentifier = foDocIdentifier;
    }

    public Iterator getErrorIterator() {
        return moAmsMsgs.iterator();
    }
}
