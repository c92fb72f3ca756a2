/*
 * Property keys and default values for the web layer, extending the core constants.
 * EcoWebPropertySettings registers each key in its property map using these values.
 */
package de.bririrex.web.property;

import de.bririrex.core.property.EcoPropertyConstants;

public interface EcoWebPropertyConstants extends EcoPropertyConstants {
	
	/**
	 * These bounds are passed only with the server port property. The range 1 to 65535 covers the
	 * valid TCP port numbers.
	 */
	public static final Integer PORT_MINVALUE = 1;
	public static final Integer PORT_MAXVALUE = 65535;
	
	public static final String LOG_LEVEL = "log.level";
	public static final String LOG_LEVEL_DEFAULTVALUE = "ERROR";
	public static final String LOG_TECH_LEVEL = "log.techLevel";
	public static final String LOG_TECH_LEVEL_DEFAULTVALUE = "ERROR";
	public static final String LOG_PATTERN = "log.pattern";
	public static final String LOG_PATTERN_DEFAULTVALUE = "%c | %d |%5p| %m %n";
	public static final String LOG_PATH = "log.path";
	public static final String LOG_PATH_DEFAULTVALUE = "";
	
	/**
	 * This key has no default-value constant, and the settings class registers it with a null
	 * default.
	 */
	public static final String SERVERPORT = "serverPort";
	
	public static final String TIME_FORMAT = "time.format";
	public static final String TIME_FORMAT_DEFAULTVALUE = "HH:mm";
	public static final String DATE_FORMAT = "date.format";
	public static final String DATE_FORMAT_DEFAULTVALUE = "dd.MM.yyyy";
	
	public static final String DEVELOPEROPTION_WICKET_CONFIGURATION = "ecoweb.developeroption.wicketconfiguration";
	public static final String DEVELOPEROPTION_WICKET_CONFIGURATION_DEFAULTVALUE = "deployment";	
	public static final String SESSION_TIMEOUT = "ecoweb.session.timeout";
	public static final Integer SESSION_TIMEOUT_DEFAULTVALUE = 3600;
	
	
}
