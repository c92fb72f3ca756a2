// Stand-in for the archive server's client library: separators and value escaping.
package de.bririrex.ecodms.ecodmsjavaclient.ecohelper;

public class EcoHelper {

	public static String getByteOrderMark() {
		return "\uFEFF";
	}

	public static String getReplacementCharacter() {
		return "\uFFFD";
	}

	public static String getObjectReplacementCharacter() {
		return "\uFFFC";
	}

	public static String getByteOrderSwapped() {
		return "\uFFFE";
	}

	/**
	 * The single quote is the only string delimiter of filter lines, so it is mapped to U+2019.
	 * Applying this twice gives the same result.
	 */
	public static String escapeValue(String s) {
		if (s == null) {
			return null;
		}
		return s.replace('\'', '\u2019');
	}
}
