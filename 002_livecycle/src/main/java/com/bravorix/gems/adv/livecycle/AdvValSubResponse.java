package com.bravorix.gems.adv.livecycle;

import com.bravorix.gems.adv.common.AMSLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The standard AdvValSubResponse for Validate three-submit doc actions mode.
 * 
 */
public class AdvValSubResponse implements FormsConstants {

    private int miNumFailures; // # errors in the Doc Tree during a Three-Submit
                               // Doc Mode, such as Validate, Submit, or SubmitOverride
    private List moAmsMsgs = null; // List of errors in the Doc Tree during a
                                   // Three-Submit Doc Mode.

    private static Log moLog = AMSLogger.getLog(AdvValSubResponse.class, "INTEGRATION");

    /**
     * AdvValSubResponse no-arg constructor.
     */
    public AdvValSubResponse() {
        moAmsMsgs = new ArrayList();
    }

    /**
     * AdvValSubResponse constructor.
     * 
     * @param fiNumFailures is the # error msgs in the doc tree
     * @param foAmsMsgs is the List of errors.
     */
    public AdvValSubResponse(int fiNumFailures, List foAmsMsgs) {
        miNumFailures = fiNumFailures;
        moAmsMsgs = foAmsMsgs;
    }

    /**
     * Creates an AdvValSubResponse object by parsing the AP_Controller response XML.
     * 
     * @param foAdvResp ap_controller response XML transformed to a Node.
     * 
     * @return new AdvValSubResponse object.
     * @throws MessageXMLException
     */
    public static AdvValSubResponse parseXMLResponse(Node foAdvResp) throws MessageXMLException {

        // The body must hold "Failed <n> :Succeeded" with only the number between the markers.
        // Otherwise the runtime exception from substring or parseInt escapes unwrapped.
        AdvValSubResponse loAdvVSResponse = new AdvValSubResponse();
        String lsAmsMsg = null;
        NodeList loErrList = null;
        Element loAmsErrData = null;
        AdvErrorMessage loNewErrMsg = null;

        // The number of failures is read from the body text, between
        // "Failed " and " :Succeeded".
        lsAmsMsg = XMLUtil.stringValueofNode(foAdvResp, "/AMS_INTEGRATION_MESSAGE/BODY");
        if (moLog.isDebugEnabled()) {
            moLog.debug("lsAmsMsg: " + lsAmsMsg);
        }
        // The offset 7 is the length of "Failed ". For example, "Failed 3 :Succeeded 5" yields 3.
        loAdvVSResponse.setNumFailures(Integer.parseInt(lsAmsMsg.substring(lsAmsMsg
                .indexOf("Failed ") + 7, lsAmsMsg.indexOf(" :Succeeded"))));

        // Only messages nested in an exception report document are collected, across all documents
        // in the tree.
        loErrList = XMLUtil.getNodeList(foAdvResp,
                "/AMS_INTEGRATION_MESSAGE/BODY/AMS_EXCEPTION_REPORT/AMS_DOCUMENT/AMS_MESSAGE");
        // Get attributes for error messages and construct instances of AdvErrorMessage
        for (int liCount = 0; liCount < loErrList.getLength(); liCount++) {
            loAmsErrData = (Element) loErrList.item(liCount);
            loNewErrMsg = new AdvErrorMessage();

            // Populate objects from XML text using AMS_MESSAGE attributes as accessor methods.
            loNewErrMsg.setComponentName(loAmsErrData.getAttribute("Component"));
            loNewErrMsg.setErrorContext(loAmsErrData.getAttribute("Context"));
            loNewErrMsg.setAttributeId(loAmsErrData.getAttribute("Attribute"));
            loNewErrMsg.setMsgId(loAmsErrData.getAttribute("Code"));
            loNewErrMsg.setSeverityLevel(loAmsErrData.getAttribute("Severity"));
            loNewErrMsg.setOverride(loAmsErrData.getAttribute("Override"));
            loNewErrMsg.setErrorMsg(XMLUtil.getTextContent(loAmsErrData));

            // Add error to list.
            loAdvVSResponse.getAmsMsgs().add(loNewErrMsg);
        }

        return loAdvVSResponse;
    }

    /**
     * Have any Overrideable Errors been returned by the API call, hasOverrideableErrors() Return
     * true if any of the errors in this response are Overrideable.
     * 
     * @return hasOverrideableErrors
     */
    public boolean hasOverrideableErrors() {
        // Stops at the first match. An empty list gives false.
        Iterator loErrIt = moAmsMsgs.iterator(); // Must be AdvErrorMessage objects
        boolean lboolRetVal = false;
        AdvErrorMessage loNextMsg = null;

        while (loErrIt.hasNext()) {
            loNextMsg = (AdvErrorMessage) loErrIt.next();
            if (loNextMsg.isOverridableError() == true) {
                lboolRetVal = true;
                break;
            }
        }

        return lboolRetVal;

    }

    /**
     * Have any "Hard" Errors been returned by the API call, hasHardErrors() Return true if any of
     * the errors in this response are "Hard" (un-Overrideable).
     * 
     * @return hasHardErrors
     */
    public boolean hasHardErrors() {

        // Stops at the first match. An empty list gives false.
        Iterator loErrIt = moAmsMsgs.iterator(); // Must be AdvErrorMessage objects
        boolean lboolRetVal = false;
        AdvErrorMessage loNextMsg = null;

        while (loErrIt.hasNext()) {
            loNextMsg = (AdvErrorMessage) loErrIt.next();
            if (loNextMsg.isHardError() == true) {
                lboolRetVal = true;
                break;
            }
        }

        return lboolRetVal;

    }

    public int getNumFailures() {
        return miNumFailures;
    }

    public List getAmsMsgs() {
        return moAmsMsgs;
    }

    /**
     * Return only errors in the Doc Tree where the severity is this value and above.
     * 
     * @param fiMinSeverityLevel
     * 
     * @return
     */
    public List getAmsMsgs(int fiMinSeverityLevel) {
        // Blank severity ranks as 0, and a non-numeric or null severity throws. With a minimum of
        // 2, severities "1", "2" and "" keep only "2". The returned list is new, but its messages
        // are shared.
        Iterator loIter = moAmsMsgs.iterator();
        List loList = new ArrayList();
        String lsLevel = null;
        AdvErrorMessage loNextMsg = null;

        while (loIter.hasNext()) {
            loNextMsg = (AdvErrorMessage) loIter.next();
            lsLevel = loNextMsg.getSeverityLevel();

            if ((lsLevel.length() == 0 ? 0 : Integer.parseInt(lsLevel)) >= fiMinSeverityLevel) {
                loList.add(loNextMsg);
            }
        }

        return loList;

    }

    public void setNumFailures(int fiNumFailures) {
        miNumFailures = fiNumFailures;
    }

    public void setAmsMsgs(List foAmsMsgs) {
        moAmsMsgs = foAmsMsgs;
    }

    /**
     * isSuccess()
     * 
     * @return true if this component completed successfully.
     */
    public boolean isSuccess() {
        // Depends only on the count parsed from the body, so this can be true while warnings sit
        // in the message list.
        if (miNumFailures == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * getPDFErrorXML - This method gets the error xml which will be used for creating the PDF
     * error form
     * 
     * @return String - formed xml for the PDF.
     */
    public String getPDFErrorXML() {

        // Only messages with severity above 1 are listed, and ErrorCount counts only those. A
        // non-numeric severity is logged and skipped as 0. For severities 1, 2 and 3 the result
        // has two FieldParams and <ErrorCount>2</ErrorCount>.
        Iterator loIter = moAmsMsgs.iterator();
        StringBuffer lsbStrBuff = new StringBuffer();
        String lsAttrName = null;
        AdvErrorMessage loTempErrMsg = null;
        int liLevel = 0;
        int liErrCount = 0;

        if (loIter.hasNext()) {
            while (loIter.hasNext()) {
                loTempErrMsg = (AdvErrorMessage) loIter.next();

                // See if this is an "error" level message
                try {
                    liLevel = Integer.parseInt(loTempErrMsg.getSeverityLevel());
                } catch (NumberFormatException foExp) {
                    moLog.error("Unable to obtain severity level. Setting severity level to 0.",
                            foExp);
                    liLevel = 0;
                }

                if (liLevel > 1) {

                    liErrCount++;
                    lsbStrBuff.append("<FieldParams>");

                    lsAttrName = loTempErrMsg.getAttributeId();

                    // Empty field name if no Advantage attribute ID
                    if ((lsAttrName == null) || (lsAttrName.trim().equals(""))) {
                        lsbStrBuff.append("<FieldName/>");
                    } else {
                        lsbStrBuff.append("<FieldName>");
                        lsbStrBuff.append(XMLUtil.escapeText(lsAttrName));
                        lsbStrBuff.append("</FieldName>");
                    }

                    // The severity is written unescaped, but it already passed parseInt, so it
                    // holds only an optional sign and digits.
                    lsbStrBuff.append("<Severity>").append(loTempErrMsg.getSeverityLevel()).append(
                            "</Severity>");
                    lsbStrBuff.append("<ErrorMsg>").append(XMLUtil.escapeText(loTempErrMsg.getErrorMsg())).append(
                            "</ErrorMsg>");
                    lsbStrBuff.append("</FieldParams>");

                }
            }
        }

        lsbStrBuff.append("<ErrorCount>").append(liErrCount).append("</ErrorCount>");

        if (moLog.isDebugEnabled()) {
            moLog.debug("PDF error XML: " + lsbStrBuff.toString());
        }

        return lsbStrBuff.toString();
    }

    /**
     * Return an iterator for the error messages in this object.
     * 
     * @return exception iterator
     */
    public Iterator getErrorIterator() {
        return moAmsMsgs.iterator();
    }
}
