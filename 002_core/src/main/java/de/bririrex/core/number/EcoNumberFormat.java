package de.bririrex.core.number;

import java.io.Serializable;
import java.util.Locale;

/**
 * Holds number display settings. Only the separators are derived; every other field is set by
 * callers.
 */
public class EcoNumberFormat implements Serializable {

	private static final long serialVersionUID = 1L;
	private String numberClass;
	/**
	 * Stays 0 until set, while the String fields stay null.
	 */
	private int decimalPlaces;
	private String prefix;
	private String decimalSeparator;
	private String thousandsSeparator;
	private String region;

	// ===============================================================================================
	// General Methods
	// ===============================================================================================

	/**
	 * set decimal point and thousands separator
	 * 
	 * @param locale
	 */
	public void setSeparators(Locale locale) {
		// Only the language is compared, so en_GB and en_US both get "." for decimals and "," for
		// thousands. Every other language gets the reverse, so 1234.5 is written 1,234.5 for en
		// and 1.234,5 for de. A null locale throws NullPointerException.
		if ("en".equals(locale.getLanguage().toLowerCase())) {
			decimalSeparator = ".";
			thousandsSeparator = ",";
		} else {
			decimalSeparator = ",";
			thousandsSeparator = ".";
		}
	}

	// ===============================================================================================
	// Getters and Setters
	// ===============================================================================================

	/**
	 * @return the numberClass
	 */
	public String getNumberClass() {
		return numberClass;
	}

	/**
	 * @param numberClass
	 *            the numberClass to set
	 */
	public void setNumberClass(String numberClass) {
		this.numberClass = numberClass;
	}

	/**
	 * @return the decimalPlaces
	 */
	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	/**
	 * @param decimalPlaces
	 *            the decimalPlaces to set
	 */
	public void setDecimalPlaces(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @param prefix
	 *            the prefix to set
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * @return the decimalSeparator
	 */
	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	/**
	 * @param decimalSeparator
	 *            the decimalSeparator to set
	 */
	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	/**
	 * @return the thousandsSeparator
	 */
	public String getThousandsSeparator() {
		return thousandsSeparator;
	}

	/**
	 * @param thousandsSeparator
	 *            the thousandsSeparator to set
	 */
	public void setThousandsSeparator(String thousandsSeparator) {
		this.thousandsSeparator = thousandsSeparator;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @param region
	 *            the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}
}
