package com.bravorix.gems.adv.livecycle;

import com.bravorix.gems.adv.common.AMSCommonConstants;
import com.bravorix.gems.adv.common.AMSLogger;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds the identifiers of one document: code, department code, id, version and import mode. It
 * can be filled from a raw message string, from separate values, or from DATA XML.
 */
public class AdvDocInfo implements Serializable, AMSCommonConstants{

    private static Log moLog = AMSLogger.getLog(AdvDocInfo.class, "INTEGRATION");

    // Document-level attributes
    private String msDocCd = null;
    private String msDocDeptCd = null;
    private String msDocId = null;
    private String msDocVersNo = null;
    private String msDocImportMode = null;

    /**
     * AdvDocInfo no-arg constructor.
     */
    public AdvDocInfo() {

    }

    /**
     * AdvDocInfo constructor.
     */
    public AdvDocInfo(String fsMsg) {
        // Each value is found by a text search of the message, not by XML parsing. A name that is
        // absent leaves its field null.
        msDocCd = getValue(fsMsg, "DOC_CD");
        msDocDeptCd = getValue(fsMsg, "DOC_DEPT_CD");
        msDocId = getValue(fsMsg, "DOC_ID");
        msDocImportMode = getValue(fsMsg, "DOC_IMPORT_MODE");
        msDocVersNo = getValue(fsMsg, "DOC_VERS_NO");
    }

    /**
     * AdvDocInfo constructor.
     */
    public AdvDocInfo(String fsDocCd, String fsDocDeptCd, String fsDocId, String fsDocVersNo) {
        msDocCd = fsDocCd;
        msDocDeptCd = fsDocDeptCd;
        msDocId = fsDocId;
        msDocVersNo = fsDocVersNo;
    }

    /**
     * Loads Document identifiers from Data XML contained as a string.
     *
     * @param fsMessageBody contains the DATA XML string
     * @throws MessageXMLException
     */
    public void loadDocFromXML(String fsMessageBody) throws MessageXMLException {

        // DOC_CD, DOC_DEPT_CD and DOC_ID are required, and DOC_IMPORT_MODE and DOC_VERS_NO are
        // optional. Any parse failure, a missing AMS_DOCUMENT element or a missing required
        // attribute is rethrown as MessageXMLException. Fields assigned before the failure keep
        // their new values.
        Node loNode;
        try {
            // Build the DOM tree from the XML string.
            loNode = XMLUtil.transformToNode(fsMessageBody);

            // Get the Document Identifiers.
            Node loDocRoot = XMLUtil.getNode(loNode, "//AMS_DOCUMENT");
            NamedNodeMap loAttrs = loDocRoot.getAttributes();

            msDocCd = loAttrs.getNamedItem("DOC_CD").getNodeValue();
            msDocDeptCd = loAttrs.getNamedItem("DOC_DEPT_CD").getNodeValue();
            msDocId = loAttrs.getNamedItem("DOC_ID").getNodeValue();
            // Optional attributes become null when absent, so getDocVersion then reports "0".
            msDocImportMode = loAttrs.getNamedItem("DOC_IMPORT_MODE") == null ? null
                    : loAttrs.getNamedItem("DOC_IMPORT_MODE").getNodeValue();
            msDocVersNo = loAttrs.getNamedItem("DOC_VERS_NO") == null ? null
                    : loAttrs.getNamedItem("DOC_VERS_NO").getNodeValue();

            if (moLog.isDebugEnabled()) {
                moLog.debug("Loaded Document identifiers from XML.");
                moLog.debug("DocCd: " + msDocCd);
                moLog.debug("DocDeptCd: " + msDocDeptCd);
                moLog.debug("DocId: " + msDocId);
                moLog.debug("DocImportMode: " + msDocImportMode);
                moLog.debug("DocVersion: " + msDocVersNo);
            }

        } catch (Exception foExp) {
            moLog.error("Unable to load Advantage document from XML.", foExp);
            throw new MessageXMLException("Unable to load Advantage document from XML.", foExp);
        }
    }

    /**
     * Private method used to parse the XML string.
     *
     * @param fsMsg is the complete XML string.
     * @param fsAttribute is the specific attribute to be retrieved from the XML string.
     * 
     */
    private String getValue(String fsMsg, String fsAttribute) {

        // Returns the text between the first two double quotes after the first occurrence of the
        // name. For example, DOC_ID="A12" gives A12. Returns null only when the name does not
        // occur.
        String lsValue = null;
        // To locate the portion of the xml following the attribute
        int liAttrPos = fsMsg.indexOf(fsAttribute);
        if (liAttrPos < 0) {
            return null;
        }
        // To match the first occurrence of " character after the attribute
        int liBeginPos = fsMsg.indexOf("\"", liAttrPos) + 1;
        // To match the second occurrence of " character after the attribute
        int liEndPos = fsMsg.indexOf("\"", liBeginPos);
        lsValue = fsMsg.substring(liBeginPos, liEndPos);
        return lsValue;
    }

    public String getDocCode() {
        return msDocCd;
    }

    public String getDocDeptCode() {
        return msDocDeptCd;
    }

    public String getDocId() {
        return msDocId;
    }

    public String getDocVersion() {
        // Callers never get null here. An unset version, including one set back to null, reads as
        // "0", while an empty string is returned as it is.
        if (msDocVersNo == null) {
            return "0";
        } else {
            return msDocVersNo;
        }
    }

    public void setDocCode(String fsDocCd) {
        msDocCd = fsDocCd;
    }

    public void setDocDeptCode(String fsDocDeptCd) {
        msDocDeptCd = fsDocDeptCd;
    }

    public void setDocId(String fsDocId) {
        msDocId = fsDocId;
    }

    public void setDocVersion(String fsDocVersNo) {
        msDocVersNo = fsDocVersNo;
    }

    /**
     * Return the DOC_IMPORT_MODE attribute.
     * 
     * @return
     */
    public String getDocImportMode() {
        return msDocImportMode;
    }

    /**
     * Set the DOC_IMPORT_MODE attribute.
     * 
     * @param fsDocImportMode
     */
    public void setDocImportMode(String fsDocImportMode) {
        msDocImportMode = fsDocImportMode;
    }
}
