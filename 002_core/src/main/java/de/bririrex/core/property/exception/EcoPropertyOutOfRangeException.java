/*
 * Reports a property value outside its allowed range; min and max arrive as strings, so the caller
 * decides how the bounds are formatted.
 */
package de.bririrex.core.property.exception;

import java.util.Locale;

public class EcoPropertyOutOfRangeException extends EcoPropertyException {    
	
    private static final long serialVersionUID = 1L;

    public final static String MSG_ID = "property.outofrange";
    
    public EcoPropertyOutOfRangeException(String propertyName, String propertyValue, String min, String max, Locale locale) {
        // Parameter order is value, name, min, max, which differs from the argument order name,
        // value, min, max.
        super(MSG_ID, new Object[] { propertyValue, propertyName, min, max }, locale);
    }

    public EcoPropertyOutOfRangeException(String propertyName, String propertyValue, String min, String max) {
        super(MSG_ID, new Object[] { propertyValue, propertyName, min, max });
    }
}
