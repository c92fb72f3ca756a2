/*
 * Abstract base that keeps the known property definitions in a static map keyed by property name.
 * Every constructor call rebuilds that map, so all instances share whatever map the most recent
 * construction produced, and getPropertyMap returns null before any subclass is instantiated.
 * Subclasses supply the user directory and the property file name.
 */
package de.bririrex.core.property;

import java.util.HashMap;
import java.util.Map;

public abstract class EcoCustomPropertySettings implements EcoPropertyConstants {

	// ===============================================================================================
	// Fields
	// ===============================================================================================

	protected static Map<String, EcoProperty> PROPERTY_MAP;

	// ===============================================================================================
	// Constructor
	// ===============================================================================================

	/**
	 * Constructor
	 */
	public EcoCustomPropertySettings() {
		// initPropertyMap is overridable and runs before a subclass's field initializers, so an
		// override must not depend on subclass instance fields.
		initPropertyMap();
	}

	// ===============================================================================================
	// Abstract Methods
	// ===============================================================================================

	public abstract String getUserDir();

	public abstract String getPropertyFileName();

	// ===============================================================================================
	// Init Methods
	// ===============================================================================================

	protected void initPropertyMap() {
		PROPERTY_MAP = new HashMap<String, EcoProperty>();
		
		// Registers default.locale with default "de_DE", not required in the file, typed as
		// String.
		PROPERTY_MAP.put(EcoPropertyConstants.DEFAULT_LOCALE, new EcoProperty(EcoPropertyConstants.DEFAULT_LOCALE, DEFAULT_LOCALE_DEFAULTVALUE, false, java.lang.String.class));
		
	}

	public static Map<String, EcoProperty> getPropertyMap() {
		return PROPERTY_MAP;
	}
}
