package advantage;

/**
 * Stand-in for Advantage's string utilities (the Advantage host can't be had here).
 */
public class AMSStringUtil {

	/**
	 * True for null or blank.
	 */
	public static boolean strIsEmpty(String fsValue) {
		return fsValue == null || fsValue.trim().length() == 0;
	}

	/**
	 * Replaces every occurrence of fsFrom.
	 */
	public static String replace(String fsValue, String fsFrom, String fsTo) {
		return fsValue.replace(fsFrom, fsTo);
	}
}
