// Stand-in for the archive server's client library: a temporary copy of a stored document file.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import java.io.File;
import java.io.Serializable;

public class EcoDocFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private final File documentFile;
	private final String documentName;

	public EcoDocFile(File documentFile, String documentName) {
		this.documentFile = documentFile;
		this.documentName = documentName;
	}

	public File getDocumentFile() {
		return documentFile;
	}

	public String getDocumentName() {
		return documentName;
	}
}
