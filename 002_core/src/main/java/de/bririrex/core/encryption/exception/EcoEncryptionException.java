/*
 * Checked exception that only wraps another exception as its cause, built on EcoException.
 */
package de.bririrex.core.encryption.exception;

import de.bririrex.core.exception.EcoException;

@SuppressWarnings("serial")
public class EcoEncryptionException  extends EcoException {
	
	private static final long serialVersionUID = 1L;

	public EcoEncryptionException(Exception nestedException) {
		super(nestedException);
    }
	
}
