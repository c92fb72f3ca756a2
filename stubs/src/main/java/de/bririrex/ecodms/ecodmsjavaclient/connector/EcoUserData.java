// Stand-in for the archive server's client library: one value of the settings store.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

public class EcoUserData {

	private final byte[] data;

	public EcoUserData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
