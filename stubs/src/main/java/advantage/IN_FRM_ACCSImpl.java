package advantage;

import versata.common.SearchRequest;
import versata.vls.Session;

/**
 * Stand-in for Advantage's form access row, table IN_FRM_ACCS (the Advantage
 * host can't be had here).
 */
public class IN_FRM_ACCSImpl extends AMSDataObject {

	/**
	 * True only when IN_FRM_ACCS holds a row for the user, resource and form.
	 */
	public static boolean isUserAuthorizedToGenerate(Session foSession, String fsUserId,
			String fsApplRsrcId, String fsFormName) {
		SearchRequest loSearch = new SearchRequest();
		loSearch.addParameter("IN_FRM_ACCS", "USER_ID", fsUserId);
		loSearch.addParameter("IN_FRM_ACCS", "APPL_RSRC_ID", fsApplRsrcId);
		loSearch.addParameter("IN_FRM_ACCS", "FRM_FILE_NM", fsFormName);
		return getObjectByKey(loSearch, foSession) != null;
	}
}
