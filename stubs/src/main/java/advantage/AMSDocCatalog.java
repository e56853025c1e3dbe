package advantage;

/**
 * Stand-in for Advantage's document catalog entry, a DOC_HDR row (the
 * Advantage host can't be had here).
 */
public class AMSDocCatalog extends AMSDataObject {

	public AMSDocHeader getDocumentHeader() {
		return bind(new AMSDocHeader(), moRow, moSession);
	}
}
