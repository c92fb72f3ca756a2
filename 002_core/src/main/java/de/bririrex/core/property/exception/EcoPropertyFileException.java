/*
 * Wraps a failure with a property file, passing only the nested exception's message as the single
 * message parameter.
 */
package de.bririrex.core.property.exception;

import java.util.Locale;

public class EcoPropertyFileException extends EcoPropertyException {    
	
    private static final long serialVersionUID = 1L;

    public final static String MSG_ID = "property.invalidpropertyfile";
    
    public EcoPropertyFileException(Exception nestedException, Locale locale) {
        // A null nestedException throws NullPointerException while the arguments are built, before
        // the base constructor runs.
        super(MSG_ID, new Object[] { nestedException.getMessage() }, locale);
    }

    public EcoPropertyFileException(Exception nestedException) {
        super(MSG_ID, new Object[] { nestedException.getMessage() });
    }
}
