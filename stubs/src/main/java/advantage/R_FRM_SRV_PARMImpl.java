package advantage;

/**
 * Stand-in for Advantage's form server parameter row, table R_FRM_SRV_PARM
 * (the Advantage host can't be had here).
 */
public class R_FRM_SRV_PARMImpl extends AMSDataObject {

	public String getPARM_VL() {
		return (String) moRow.get("PARM_VL");
	}
}
