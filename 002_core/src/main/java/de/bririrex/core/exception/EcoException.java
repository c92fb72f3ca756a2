/*
 * Checked base exception that can be built from a cause, from a message, or with neither.
 */
package de.bririrex.core.exception;

@SuppressWarnings("serial")
public class EcoException extends Exception {
	

	private static final long serialVersionUID = 5860657211517598472L;

	
	public EcoException(Exception nestedException) {
		super(nestedException);
    }

    public EcoException(String errors) {
        super(errors);
    }

    public EcoException() {
	}
}
