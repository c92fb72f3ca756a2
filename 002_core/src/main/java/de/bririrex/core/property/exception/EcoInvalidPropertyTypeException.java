/*
 * Exception for a property value that cannot be read as the required type, reporting value, name
 * and type through a localized message.
 */
package de.bririrex.core.property.exception;

import java.util.Locale;

public class EcoInvalidPropertyTypeException extends EcoPropertyException {    
	
    private static final long serialVersionUID = 1L;

    public final static String MSG_ID = "property.invalidpropertytype";
    
    public EcoInvalidPropertyTypeException(String propertyName, String value, String type, Locale locale) {
        // Parameters go in as value, name, type, not in constructor argument order.
        super(MSG_ID, new Object[] { value, propertyName, type }, locale);
    }

    public EcoInvalidPropertyTypeException(String propertyName, String value, String type) {
        super(MSG_ID, new Object[] { value, propertyName, type });
    }
}
