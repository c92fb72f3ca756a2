// Stand-in for the archive server's client library: licence data (this stand-in has no licence).
package de.bririrex.ecodms.ecodmsjavaclient.ecoclassify;

public class EcoLicInfo {
	public String companyName;
	public String licenceNumber;
}
