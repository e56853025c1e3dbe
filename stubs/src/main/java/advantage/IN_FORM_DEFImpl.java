package advantage;

/**
 * Stand-in for Advantage's form definition row, table IN_FORM_DEF (the
 * Advantage host can't be had here).
 */
public class IN_FORM_DEFImpl extends AMSDataObject {

	public String getTRAN_TO_FORM_NM() {
		return (String) moRow.get("TRAN_TO_FORM_NM");
	}

	public String getTRAN_TO_ADV_NM() {
		return (String) moRow.get("TRAN_TO_ADV_NM");
	}

	public String getFRM_SRV_ID() {
		return (String) moRow.get("FRM_SRV_ID");
	}
}
