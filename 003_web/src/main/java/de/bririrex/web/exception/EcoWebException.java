/*
 * Web-layer exception type that extends EcoException and adds no members.
 */
package de.bririrex.web.exception;

import de.bririrex.core.exception.EcoException;

public class EcoWebException extends EcoException {

	private static final long serialVersionUID = 1L;

	
}
