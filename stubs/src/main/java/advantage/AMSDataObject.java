package advantage;

import java.util.Map;
import java.util.Objects;

import versata.common.SearchRequest;
import versata.common.VSData;
import versata.vls.Session;
import versata.vls.VSORBSessionImpl;

/**
 * Stand-in for Advantage's data object (the Advantage host can't be had
 * here): one row of a table that the session holds.
 */
public class AMSDataObject {

	protected Map<String, Object> moRow;

	protected Session moSession;

	/**
	 * The first row of the request's entity whose attributes equal every parameter, or null.
	 */
	public static AMSDataObject getObjectByKey(SearchRequest foSearch, Session foSession) {
		return getObjectByKey(foSearch.getEntity(), foSearch, foSession);
	}

	public static AMSDataObject getObjectByKey(String fsEntity, SearchRequest foSearch, Session foSession) {
		for (Map<String, Object> loRow : ((VSORBSessionImpl) foSession).getRows(fsEntity)) {
			if (matches(loRow, foSearch)) {
				switch (fsEntity) {
				case "DOC_HDR":
					return bind(new AMSDocCatalog(), loRow, foSession);
				case "IN_FORM_DEF":
					return bind(new IN_FORM_DEFImpl(), loRow, foSession);
				case "R_FRM_SRV_PARM":
					return bind(new R_FRM_SRV_PARMImpl(), loRow, foSession);
				default:
					return bind(new AMSDataObject(), loRow, foSession);
				}
			}
		}
		return null;
	}

	private static boolean matches(Map<String, Object> foRow, SearchRequest foSearch) {
		for (Map.Entry<String, String> loParm : foSearch.getParameters().entrySet()) {
			if (!Objects.equals(loParm.getValue(), foRow.get(loParm.getKey()))) {
				return false;
			}
		}
		return true;
	}

	static <T extends AMSDataObject> T bind(T foObject, Map<String, Object> foRow, Session foSession) {
		foObject.moRow = foRow;
		foObject.moSession = foSession;
		return foObject;
	}

	public VSData getData(String fsAttribute) {
		return new VSData(moRow.get(fsAttribute));
	}

	/**
	 * Raises a message to the client: the session keeps it.
	 */
	public static void raiseException(String fsMessage, Session foSession, int fiSeverity) {
		((VSORBSessionImpl) foSession).addMessage("severity " + fiSeverity + ": " + fsMessage);
	}

	public static void raiseException(String fsMessage, AMSDataObject foSource, String fsComponent,
			String fsAttribute, String fsContext, int fiSeverity, Session foSession, String fsMsgId,
			String fsOverride, boolean fboolIssue) {
		raiseException(fsMessage, foSession, fiSeverity);
	}
}
