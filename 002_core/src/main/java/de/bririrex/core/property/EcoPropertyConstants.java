/*
 * Declares property key names and their default values as interface constants.
 */
package de.bririrex.core.property;

public interface EcoPropertyConstants {

	/*
	 * Locale
	 */
	public static final String DEFAULT_LOCALE = "default.locale";
	public static final String DEFAULT_LOCALE_DEFAULTVALUE = "de_DE";
}
