/*
 * Turns one version line into an id, a parsed Date and a user through the static factory get. That
 * factory is the only place the fields are filled, since the class has no setters and no
 * constructor arguments.
 */
package de.bririrex.ecodms.client;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One version of a document, parsed from an entry of getDocumentVersions: version id, date
 * ("yyyy-MM-dd HH:mm:ss") and user, separated by the byte-order mark.
 */
public class EcoDMSVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Date date;
	private String user;

	public static EcoDMSVersion get(String versionLine) throws ParseException {
		String[] data = versionLine.split(EcoHelper.getByteOrderMark());
		EcoDMSVersion version = new EcoDMSVersion();
		version.id = data[0];
		// A new SimpleDateFormat is made on each call. A second part that does not match the
		// pattern throws ParseException to the caller. A line with only one part throws
		// ArrayIndexOutOfBoundsException here, and a line with two parts throws it on the next
		// line.
		version.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data[1]);
		version.user = data[2];
		return version;
	}

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public String getUser() {
		return user;
	}
}
