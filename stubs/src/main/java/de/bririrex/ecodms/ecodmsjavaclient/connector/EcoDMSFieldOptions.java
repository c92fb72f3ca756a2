// Stand-in for the archive server's client library: display options of a field for one document type.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import java.io.Serializable;

public class EcoDMSFieldOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	private final boolean hidden;
	private final boolean mandatory;
	private final int position;

	public EcoDMSFieldOptions(boolean hidden, boolean mandatory, int position) {
		this.hidden = hidden;
		this.mandatory = mandatory;
		this.position = position;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public int getPosition() {
		return position;
	}
}
