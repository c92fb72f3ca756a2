// Stand-in for the archive server's client library: one folder of the folder tree.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import java.io.Serializable;

public class EcoDMSFolder implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String folderNumber;
	private final String folderName;

	public EcoDMSFolder(String folderNumber, String folderName) {
		this.folderNumber = folderNumber;
		this.folderName = folderName;
	}

	public String getFolderNumber() {
		return folderNumber;
	}

	public String getFolderName() {
		return folderName;
	}
}
