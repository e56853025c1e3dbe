package com.bravorix.gems.adv.livecycle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import versata.vls.Session;

/**
 * Creates the AMS_INTEGRATION_MESSAGEs that AMSIntegrator executes: a HEADER
 * that carries the action, the header type, requestor, recipient and form
 * server id, and a BODY that carries the document (import) or an AMS_DOCUMENT
 * with its identifiers (validate, submit and discard).
 */
public class IntegratorHelper implements FormsConstants {

    /**
     * Creates the message that imports a document.
     *
     * @param fsDocXml the Advantage XML of the document.
     * @return the import message.
     * @throws MessageXMLException
     */
    public static String createImportMsg(String fsDocXml, String fsHeaderType, String fsRequestor,
            String fsRecipient, String fsFormServerId, Session foSession) throws MessageXMLException {

        // Only the AMS_DOCUMENT element of fsDocXml goes into the BODY, deep-copied; importNode is
        // needed because a node can't be appended to a document other than its owner.
        Element loBody = createMsg("IMPORT", fsHeaderType, fsRequestor, fsRecipient, fsFormServerId);
        loBody.appendChild(loBody.getOwnerDocument().importNode(
                XMLUtil.getNode(XMLUtil.transformToNode(fsDocXml), "//AMS_DOCUMENT"), true));
        return XMLUtil.transformToString(loBody.getOwnerDocument());
    }

    /**
     * Validate, submit and discard messages differ only in their ACTION; each BODY holds an
     * AMS_DOCUMENT with the document's four identifiers.
     */
    public static String createValidateMsg(AdvDocInfo foDocInfo, String fsHeaderType,
            String fsRequestor, String fsRecipient, String fsFormServerId, Session foSession)
            throws MessageXMLException {
        return createDocMsg("VALIDATE", foDocInfo, fsHeaderType, fsRequestor, fsRecipient,
                fsFormServerId);
    }

    public static String createSubmitMsg(AdvDocInfo foDocInfo, String fsHeaderType,
            String fsRequestor, String fsRecipient, String fsFormServerId, Session foSession)
            throws MessageXMLException {
        return createDocMsg("SUBMIT", foDocInfo, fsHeaderType, fsRequestor, fsRecipient,
                fsFormServerId);
    }

    public static String createDiscardMsg(AdvDocInfo foDocInfo, String fsHeaderType,
            String fsRequestor, String fsRecipient, String fsFormServerId, Session foSession)
            throws MessageXMLException {
        return createDocMsg("DISCARD", foDocInfo, fsHeaderType, fsRequestor, fsRecipient,
                fsFormServerId);
    }

    /**
     * Creates a message whose BODY holds the identifiers of a document.
     */
    private static String createDocMsg(String fsAction, AdvDocInfo foDocInfo, String fsHeaderType,
            String fsRequestor, String fsRecipient, String fsFormServerId)
            throws MessageXMLException {

        Element loBody = createMsg(fsAction, fsHeaderType, fsRequestor, fsRecipient, fsFormServerId);
        Element loDoc = loBody.getOwnerDocument().createElement("AMS_DOCUMENT");
        loDoc.setAttribute("DOC_CD", foDocInfo.getDocCode());
        loDoc.setAttribute("DOC_DEPT_CD", foDocInfo.getDocDeptCode());
        loDoc.setAttribute("DOC_ID", foDocInfo.getDocId());
        // getDocVersion gives "0" when the source XML has no version, so DOC_VERS_NO is then "0".
        loDoc.setAttribute("DOC_VERS_NO", foDocInfo.getDocVersion());
        loBody.appendChild(loDoc);
        return XMLUtil.transformToString(loBody.getOwnerDocument());
    }

    /**
     * Creates an empty message with its HEADER set.
     *
     * @return the BODY of the message.
     */
    private static Element createMsg(String fsAction, String fsHeaderType, String fsRequestor,
            String fsRecipient, String fsFormServerId) throws MessageXMLException {

        // Each message parses its own template, so no two messages share nodes.
        Document loMsg = (Document) XMLUtil.transformToNode(
                "<AMS_INTEGRATION_MESSAGE><HEADER/><BODY/></AMS_INTEGRATION_MESSAGE>");
        // HEADER and BODY always exist here, since the template above holds them.
        Element loHeader = XMLUtil.getElement(loMsg, "/AMS_INTEGRATION_MESSAGE/HEADER");
        loHeader.setAttribute("ACTION", fsAction);
        loHeader.setAttribute("HEADER_TYPE", fsHeaderType);
        loHeader.setAttribute("REQUESTOR", fsRequestor);
        loHeader.setAttribute("RECIPIENT", fsRecipient);
        loHeader.setAttribute("FRM_SRV_ID", fsFormServerId);
        // Callers fill this BODY and then serialize its owner document, which is the whole
        // message.
        return XMLUtil.getElement(loMsg, "/AMS_INTEGRATION_MESSAGE/BODY");
    }
}
