/*
 * Wraps a lower-level exception so that data-access operations report failures as one exception
 * type.
 */
package de.bririrex.core.dataaccess.exception;

import de.bririrex.core.exception.EcoException;

public class EcoDataAccessException extends EcoException {

	private static final long serialVersionUID = 1L;

	public EcoDataAccessException(Exception nestedException) {
		super(nestedException);
	}
}
