// Stand-in for the archive server's client library: approval / acknowledgement job types.
package de.bririrex.ecodms.api.types.ackappr;

public class EcoDmsAckApprConfig {

	public enum ACK_APPR_TYPE {
		APPROVAL
	}
}
