package versata.common;

/**
 * Stand-in for Versata's attribute value (the Advantage host can't be had
 * here), as a data object's getData answers it.
 */
public class VSData {

	private Object moValue;

	public VSData(Object foValue) {
		moValue = foValue;
	}

	public int getint() {
		return Integer.parseInt(String.valueOf(moValue));
	}
}
