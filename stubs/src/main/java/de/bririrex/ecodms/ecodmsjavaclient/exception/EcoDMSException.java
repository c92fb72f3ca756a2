// Stand-in for the archive server's client library: the checked error of every call.
package de.bririrex.ecodms.ecodmsjavaclient.exception;

public class EcoDMSException extends Exception {
	private static final long serialVersionUID = 1L;

	public EcoDMSException(String message) {
		super(message);
	}

	public EcoDMSException(String message, Throwable cause) {
		super(message, cause);
	}
}
