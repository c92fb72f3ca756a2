/*
 * Holds the two locale codes as string constants and collects them into a public set that the
 * static initializer fills once, when the class is first loaded; the set is a plain HashSet, so
 * callers can still add or remove entries.
 */
package de.bririrex.core.locale;

import java.util.HashSet;
import java.util.Set;

public class EcoLocaleConstants {

	// ===============================================================================
	// Constants
	// ===============================================================================

	public static final String LOCALE_EN_GB = "en_GB";
	public static final String LOCALE_DE_DE = "de_DE";

	// ===============================================================================
	// Fields
	// ===============================================================================

	public static final Set<String> ALLOWED_LOCALES = new HashSet<String>(); 
	static // List of supported locales
	{
		ALLOWED_LOCALES.add(LOCALE_EN_GB);
		ALLOWED_LOCALES.add(LOCALE_DE_DE);
	}
}
