/*
 * Status and error text of one upload answer. Only setters exist, because the object is only
 * written out.
 */
package de.bririrex.ecodms.rest;

/**
 * JSON answer of POST /rest/upload. Gson writes the fields by name.
 */
public class EcoDMSUploadResponse {

	private String status;
	private String error;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setError(String error) {
		this.error = error;
	}
}
