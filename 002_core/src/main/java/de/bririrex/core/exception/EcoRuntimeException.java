/*
 * Unchecked counterpart of EcoException, with the same three constructors for a cause, a message
 * or neither.
 */
package de.bririrex.core.exception;

@SuppressWarnings("serial")
public class EcoRuntimeException extends RuntimeException {
	

	private static final long serialVersionUID = 5860657211517598472L;

	
	public EcoRuntimeException(Exception nestedException) {
		super(nestedException);
    }

    public EcoRuntimeException(String errors) {
        super(errors);
    }

    public EcoRuntimeException() {
	}
}
