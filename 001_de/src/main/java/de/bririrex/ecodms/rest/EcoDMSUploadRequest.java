/*
 * Carries the values of one upload request: credentials, a download URL and Base64 data for the
 * content, the file name, and the comment, status, folder, type and date to classify with. All of
 * them are read-only.
 */
package de.bririrex.ecodms.rest;

import java.util.Date;

/**
 * JSON body of POST /rest/upload. Gson fills the fields by name; documentDate uses the pattern
 * "yyyy-MM-dd".
 */
public class EcoDMSUploadRequest {

	/**
	 * There are no setters, so the fields get their values only by reflection when the JSON body
	 * is parsed. Any key missing from the body leaves its field null.
	 */
	private String username;
	private String password;
	private String downloadUrl;
	private String base64Data;
	private String fileName;
	private String documentComment;
	private String documentStatus;
	private String documentFolder;
	private String documentType;
	private Date documentDate;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getBase64Data() {
		return base64Data;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDocumentComment() {
		return documentComment;
	}

	public String getDocumentStatus() {
		return documentStatus;
	}

	public String getDocumentFolder() {
		return documentFolder;
	}

	public String getDocumentType() {
		return documentType;
	}

	public Date getDocumentDate() {
		return documentDate;
	}
}
