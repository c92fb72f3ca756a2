// Stand-in for the archive server's client library: one open approval or acknowledgement job.
package de.bririrex.ecodms.api.types.ackappr;

import java.io.Serializable;

public class EcoDmsAckApprJob implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long id;
	private final String type;
	private final String docId;
	private final String docs_id;
	private final String taskNameForOverview;
	private final String userId;
	private final int revision;

	public EcoDmsAckApprJob(long id, String type, String docId, String docs_id, String taskNameForOverview, String userId, int revision) {
		this.id = id;
		this.type = type;
		this.docId = docId;
		this.docs_id = docs_id;
		this.taskNameForOverview = taskNameForOverview;
		this.userId = userId;
		this.revision = revision;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDocId() {
		return docId;
	}

	public String getDocs_id() {
		return docs_id;
	}

	public String getTaskNameForOverview() {
		return taskNameForOverview;
	}

	public String getUserId() {
		return userId;
	}

	public int getRevision() {
		return revision;
	}
}
