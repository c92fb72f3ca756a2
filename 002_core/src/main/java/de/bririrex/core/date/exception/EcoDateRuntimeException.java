/*
 * Unchecked exception for date-related failures that carries only a message and builds on
 * EcoRuntimeException.
 */
package de.bririrex.core.date.exception;

import de.bririrex.core.exception.EcoRuntimeException;

@SuppressWarnings("serial")
public class EcoDateRuntimeException extends EcoRuntimeException {

	private static final long serialVersionUID = 1L;

	public EcoDateRuntimeException(String errors) {
		super(errors);
    }	
}
