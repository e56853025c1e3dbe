package advantage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import versata.common.SearchRequest;
import versata.common.VSDate;
import versata.vls.Session;
import versata.vls.VSORBSessionImpl;

/**
 * Stand-in for Advantage's document header, a DOC_HDR row (the Advantage host
 * can't be had here). A document is a draft while its DOC_PHASE_CD is 1, as
 * AMSIntegrator imports it; a submit makes it final (3).
 */
public class AMSDocHeader extends AMSDataObject {

	// The attributes that identify a document version
	static final String[] DOC_KEY = {"DOC_CD", "DOC_DEPT_CD", "DOC_ID", "DOC_VERS_NO"};

	/**
	 * The draft version of a document, or null.
	 */
	public static AMSDocHeader getDraftVersion(Session foSession, String fsDocCd, String fsDocDeptCd,
			String fsDocId) {
		SearchRequest loSearch = new SearchRequest();
		loSearch.addParameter("DOC_HDR", "DOC_CD", fsDocCd);
		loSearch.addParameter("DOC_HDR", "DOC_DEPT_CD", fsDocDeptCd);
		loSearch.addParameter("DOC_HDR", "DOC_ID", fsDocId);
		loSearch.addParameter("DOC_HDR", "DOC_PHASE_CD", "1");
		AMSDocCatalog loDraft = (AMSDocCatalog) getObjectByKey(loSearch, foSession);
		return loDraft == null ? null : loDraft.getDocumentHeader();
	}

	/**
	 * Stores the attachment's bytes in table DOC_ATTACHMENT under this document's key.
	 *
	 * @return the attachment row
	 */
	public AMSDataObject addObjectAttachment(InputStream foContent, String fsFileName,
			String fsDescription, int fiType, VSDate foDate, String fsUserId) throws IOException {
		Map<String, Object> loRow = new HashMap<>();
		for (String lsKey : DOC_KEY) {
			loRow.put(lsKey, moRow.get(lsKey));
		}
		loRow.put("ATTACH_FILE_NM", fsFileName);
		loRow.put("ATTACH_DSCR", fsDescription);
		loRow.put("ATTACH_TYP", String.valueOf(fiType));
		loRow.put("ATTACH_DT", foDate);
		loRow.put("USER_ID", fsUserId);
		loRow.put("ATTACH_CONTENT", foContent.readAllBytes());
		((VSORBSessionImpl) moSession).getRowsForUpdate("DOC_ATTACHMENT").add(loRow);
		return bind(new AMSDataObject(), loRow, moSession);
	}
}
