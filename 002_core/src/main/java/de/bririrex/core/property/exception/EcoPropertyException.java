/*
 * Shared base of the property exceptions: subclasses pass a message id and a parameter array, and
 * this class names the resource bundle that holds their message texts.
 */
package de.bririrex.core.property.exception;

import de.bririrex.core.locale.exception.EcoLocalizedException;

import java.util.Locale;

public abstract class EcoPropertyException extends EcoLocalizedException {
    
	private static final long serialVersionUID = 1L;

	public EcoPropertyException(String msgId, Object[] params) {
        super(msgId, params);
    }

    public EcoPropertyException(String msgId, Object[] params, Locale locale) {
        super(msgId, params, locale);
    }

    @Override
    protected String getResourceBundleName() {
        return "de.bririrex.core.property.exception.EcoPropertyExceptionMessages";
    }
}
