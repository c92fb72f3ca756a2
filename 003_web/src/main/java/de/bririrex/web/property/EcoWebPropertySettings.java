/*
 * Extends the core property registration by adding the web-layer entries to PROPERTY_MAP. Each
 * entry carries a key, a default value, a boolean flag and a value type. The server port entry
 * also takes a range, and the Wicket configuration entry takes a trailing flag.
 */
package de.bririrex.web.property;

import de.bririrex.core.property.EcoCustomPropertySettings;
import de.bririrex.core.property.EcoProperty;

public abstract class EcoWebPropertySettings extends EcoCustomPropertySettings  implements EcoWebPropertyConstants{

	@Override
	protected void initPropertyMap() {
		// Called first, so the core entries are registered before the web entries are added.
		super.initPropertyMap();
		
		PROPERTY_MAP.put(LOG_LEVEL, new EcoProperty(LOG_LEVEL, LOG_LEVEL_DEFAULTVALUE, true, String.class));
		PROPERTY_MAP.put(LOG_TECH_LEVEL, new EcoProperty(LOG_TECH_LEVEL, LOG_TECH_LEVEL_DEFAULTVALUE, true, String.class));
		PROPERTY_MAP.put(LOG_PATTERN, new EcoProperty(LOG_PATTERN, LOG_PATTERN_DEFAULTVALUE, true, String.class));
		PROPERTY_MAP.put(LOG_PATH, new EcoProperty(LOG_PATH, LOG_PATH_DEFAULTVALUE, true, String.class));
		
		// The server port has no default value and is the only entry given a range.
		PROPERTY_MAP.put(SERVERPORT, new EcoProperty(SERVERPORT, null, true, PORT_MINVALUE, PORT_MAXVALUE, Integer.class));
		
		// The logging and port entries pass true for the flag, while the format, Wicket
		// configuration and timeout entries pass false.
		PROPERTY_MAP.put(TIME_FORMAT, new EcoProperty(TIME_FORMAT, TIME_FORMAT_DEFAULTVALUE, false, String.class));
		PROPERTY_MAP.put(DATE_FORMAT, new EcoProperty(DATE_FORMAT, DATE_FORMAT_DEFAULTVALUE, false, String.class));
		// This is the only entry that passes an extra trailing true argument.
		PROPERTY_MAP.put(DEVELOPEROPTION_WICKET_CONFIGURATION, new EcoProperty(DEVELOPEROPTION_WICKET_CONFIGURATION, DEVELOPEROPTION_WICKET_CONFIGURATION_DEFAULTVALUE, false, String.class, true));
		PROPERTY_MAP.put(SESSION_TIMEOUT, new EcoProperty(SESSION_TIMEOUT, SESSION_TIMEOUT_DEFAULTVALUE, false, Integer.class));
		
	}
}
