package advantage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import versata.common.SearchRequest;
import versata.vls.Session;
import versata.vls.VSORBSessionImpl;

/**
 * Stand-in for Advantage's integration engine (the Advantage host can't be had
 * here). executeAction reads an AMS_INTEGRATION_MESSAGE whose HEADER carries
 * the ACTION and whose BODY holds an AMS_DOCUMENT, works on table DOC_HDR of
 * the session and answers with the HEADER and a BODY:
 * IMPORT stores the document as a draft and answers RETURN_CODE 0 with the
 * AMS_DOCUMENT identifiers, or RETURN_CODE -1 with an AMS_LOG/AMS_MESSAGE when
 * its key is stored already. VALIDATE and SUBMIT answer "Failed N :Succeeded M",
 * with an AMS_EXCEPTION_REPORT of severity 4 for a document that DOC_HDR
 * lacks; a successful SUBMIT makes the document final. DISCARD removes it.
 */
public class AMSIntegrator {

	private VSORBSessionImpl moSession;

	public AMSIntegrator(boolean fboolFlag) {
	}

	public void setSession(Session foSession) {
		moSession = (VSORBSessionImpl) foSession;
	}

	public String executeAction(String fsMessage) throws Exception {
		DocumentBuilder loBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document loRequest = loBuilder.parse(new InputSource(new StringReader(fsMessage)));
		Element loHeader = (Element) loRequest.getElementsByTagName("HEADER").item(0);
		Element loDoc = (Element) loRequest.getElementsByTagName("AMS_DOCUMENT").item(0);

		SearchRequest loKey = new SearchRequest();
		for (String lsAttr : AMSDocHeader.DOC_KEY) {
			loKey.addParameter("DOC_HDR", lsAttr, loDoc.getAttribute(lsAttr));
		}
		AMSDataObject loStored = AMSDataObject.getObjectByKey("DOC_HDR", loKey, moSession);
		String lsDocName = String.join(" ", loKey.getParameters().values());

		Document loAnswer = loBuilder.newDocument();
		Element loMsg = append(loAnswer, loAnswer.createElement("AMS_INTEGRATION_MESSAGE"));
		Element loAnswerHeader = append(loMsg, loAnswer.importNode(loHeader, false));
		Element loBody = append(loMsg, loAnswer.createElement("BODY"));
		String lsAction = loHeader.getAttribute("ACTION");

		if (lsAction.equals("IMPORT")) {
			if (loStored != null) {
				loAnswerHeader.setAttribute("RETURN_CODE", "-1");
				addMessage(append(loBody, loAnswer.createElement("AMS_LOG")),
						"Document " + lsDocName + " already exists.");
			} else {
				Map<String, Object> loRow = new HashMap<>(loKey.getParameters());
				loRow.put("DOC_PHASE_CD", "1");
				moSession.getRowsForUpdate("DOC_HDR").add(loRow);
				loAnswerHeader.setAttribute("RETURN_CODE", "0");
				append(loBody, loAnswer.importNode(loDoc, false));
			}
		} else if (lsAction.equals("VALIDATE") || lsAction.equals("SUBMIT")) {
			if (loStored == null) {
				loBody.setTextContent("Failed 1 :Succeeded 0");
				Element loReport = append(loBody, loAnswer.createElement("AMS_EXCEPTION_REPORT"));
				addMessage(append(loReport, loAnswer.importNode(loDoc, false)),
						"Document " + lsDocName + " not found.");
			} else {
				if (lsAction.equals("SUBMIT")) {
					moSession.getRowsForUpdate("DOC_HDR"); // begins the transaction
					loStored.moRow.put("DOC_PHASE_CD", "3");
				}
				loBody.setTextContent("Failed 0 :Succeeded 1");
			}
		} else if (lsAction.equals("DISCARD")) {
			if (loStored != null) {
				moSession.getRowsForUpdate("DOC_HDR").remove(loStored.moRow);
			}
			loBody.setTextContent("Document " + lsDocName + (loStored != null ? " discarded." : " not found."));
		} else {
			throw new IllegalArgumentException("Unknown action " + lsAction);
		}

		StringWriter loOut = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(loAnswer),
				new StreamResult(loOut));
		return loOut.toString();
	}

	private static Element append(Node foParent, Node foChild) {
		return (Element) foParent.appendChild(foChild);
	}

	private static void addMessage(Element foParent, String fsText) {
		Element loMessage = append(foParent, foParent.getOwnerDocument().createElement("AMS_MESSAGE"));
		loMessage.setAttribute("Component", "DOC_HDR");
		loMessage.setAttribute("Attribute", "DOC_ID");
		loMessage.setAttribute("Severity", "4");
		loMessage.setTextContent(fsText);
	}
}
