// Stand-in for the archive server's client library: result of the check before a job is opened.
package de.bririrex.ecodms.api.types.ackappr;

public class EcoDmsAckApprJobCheckResult {

	private final boolean hasWritePermission;

	public EcoDmsAckApprJobCheckResult(boolean hasWritePermission) {
		this.hasWritePermission = hasWritePermission;
	}

	public boolean getHasWritePermission() {
		return hasWritePermission;
	}
}
