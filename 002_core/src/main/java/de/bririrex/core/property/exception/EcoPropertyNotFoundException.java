/*
 * Reports that a named property does not exist, with the name as the only message parameter.
 */
package de.bririrex.core.property.exception;

import java.util.Locale;

public class EcoPropertyNotFoundException extends EcoPropertyException {    
	
    private static final long serialVersionUID = 1L;

    public final static String MSG_ID = "property.notfound";
    
    /**
     * Only this constructor passes an explicit locale to the base class.
     */
    public EcoPropertyNotFoundException(String propertyName, Locale locale) {
        super(MSG_ID, new Object[] { propertyName }, locale);
    }

    public EcoPropertyNotFoundException(String propertyName) {
        super(MSG_ID, new Object[] { propertyName });
    }
}
