// Stand-in for the archive server's client library: the main client, working in-process on EcoStore.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJobCheckResult;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprStampCoordinates;
import de.bririrex.ecodms.ecodmsjavaclient.ecoarchive.EcoArchiveClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoClassifyClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoPreviewClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoThumbnail;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore.BOM;
import static de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore.RC;

/**
 * Holds only the login token, the selected archive and the last error, so it can be serialized
 * with a page; every call looks its login up in the store again. Server and port are accepted
 * as given: there is no network.
 */
public class EcoDMSClient implements Serializable {
	private static final long serialVersionUID = 1L;

	private String token;
	private String archiveId = "1";
	private String lastError;
	private transient EcoClassifyClient classifyClient;
	private transient EcoPreviewClient previewClient;
	private transient EcoArchiveClient archiveClient;

	public EcoDMSClient() {
	}

	public EcoClassifyClient getClassifyClient() {
		if (classifyClient == null) {
			classifyClient = new EcoClassifyClient(this);
		}
		return classifyClient;
	}

	public EcoPreviewClient getPreviewClient() {
		if (previewClient == null) {
			previewClient = new EcoPreviewClient(this);
		}
		return previewClient;
	}

	public EcoArchiveClient getArchiveClient() {
		if (archiveClient == null) {
			archiveClient = new EcoArchiveClient();
		}
		return archiveClient;
	}

	/** The token of the current login, used by the sub-clients. */
	public String getSimsToken() {
		return token;
	}

	// ---------------------------------------------------------------- connection

	public boolean isConnectedToSims() {
		return token != null;
	}

	/** Unbinds this client only; the token stays valid for other clients. */
	public void disconnectFromSIMS() {
		token = null;
	}

	public String getLastError() {
		return lastError;
	}

	/** clientId may end in ";code" with the MFA code. Returns the token, or null (see getLastError). */
	public String connectToSIMS(String server, int port, String user, String password, String clientId) {
		// In this stub server and port are never read, unlike the real client, which uses them to
		// reach the archive server.
		if ("EXTTOKEN".equals(user) && password != null && password.startsWith("EXTTOKEN:")) {
			return connectToSIMSWithToken(server, port, user, password) ? token : null;
		}
		EcoStore s = EcoStore.get();
		synchronized (s) {
			token = null;
			EcoStore.User u = user == null ? null : s.data.users.get(user);
			if (u == null || password == null || !EcoStore.checkPassword(u, password)) {
				lastError = "Anmeldung fehlgeschlagen: Benutzername oder Passwort falsch";
				return null;
			}
			if (u.expired) {
				lastError = "Passwort abgelaufen: bitte ein neues Passwort vergeben";
				return null;
			}
			if (u.mfa != null) {
				int i = clientId == null ? -1 : clientId.lastIndexOf(';');
				String code = i < 0 ? "" : clientId.substring(i + 1).trim();
				if (code.isEmpty()) {
					lastError = "MFA-REQUIRED: Bitte den Bestätigungscode eingeben";
					return null;
				}
				if (!code.equals(u.mfa)) {
					lastError = "Der Bestätigungscode ist falsch";
					return null;
				}
			}
			String t = s.newLogin(u.login).token;
			try {
				s.save();
			} catch (EcoDMSException e) {
				lastError = e.getMessage();
				return null;
			}
			token = t;
			lastError = null;
			return token;
		}
	}

	/** Binds this client to an existing login token, or to a share by "EXTTOKEN:shareId". */
	public boolean connectToSIMSWithToken(String server, int port, String user, String token) {
		// server and port are ignored here as well, unlike the real client, which connects to the
		// server they name.
		EcoStore s = EcoStore.get();
		synchronized (s) {
			this.token = null;
			try {
				EcoStore.Login l = s.login(token);
				if (l.shareId == null && user != null && !user.equals(l.user)) {
					throw new EcoDMSException("Die Anmeldung gehört zu einem anderen Benutzer");
				}
				if (l.shareId != null) {
					archiveId = s.data.shares.get(l.shareId).archive;
				}
				this.token = token;
				return true;
			} catch (EcoDMSException e) {
				lastError = e.getMessage();
				return false;
			}
		}
	}

	public List<String> getCurrentUserRoles() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			return new ArrayList<>(s.roles(s.login(token)));
		}
	}

	public void selectSimsArchive(String archiveId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			if (!s.data.archives.containsKey(archiveId)) {
				throw new EcoDMSException("Das Archiv " + archiveId + " gibt es nicht");
			}
			this.archiveId = archiveId;
		}
	}

	public String getSelectedArchiveId() {
		return archiveId;
	}

	/** "name BOM id" of every archive; needs no login. */
	public List<String> getArchiveList() {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			List<String> l = new ArrayList<>();
			s.data.archives.forEach((id, name) -> l.add(name + BOM + id));
			return l;
		}
	}

	/** Every role id, including the personal role r_login of every user. */
	public List<String> getRoles() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			List<String> l = new ArrayList<>(s.data.roles.keySet());
			s.data.users.keySet().forEach(u -> l.add("r_" + u));
			return l;
		}
	}

	public boolean modifyUserPassword(String server, int port, String user, String oldPassword, String newPassword) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.User u = user == null ? null : s.data.users.get(user);
			if (u == null || oldPassword == null || !EcoStore.checkPassword(u, oldPassword)) {
				throw new EcoDMSException("Das bisherige Passwort ist falsch");
			}
			if (newPassword == null || newPassword.isEmpty() || newPassword.equals(oldPassword)) {
				throw new EcoDMSException("Das neue Passwort darf nicht leer und nicht gleich dem bisherigen sein");
			}
			EcoStore.setPassword(u, newPassword);
			u.expired = false;
			s.save();
			return true;
		}
	}

	public boolean modifyUserPassword(String server, int port, String user, String oldPassword, String newPassword, String clientId) throws EcoDMSException {
		return modifyUserPassword(server, port, user, oldPassword, newPassword);
	}

	// ---------------------------------------------------------------- classification metadata

	public EcoCompBuffer getStatusTypes() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			EcoCompBuffer b = new EcoCompBuffer();
			s.data.statuses.forEach((id, name) -> b.list.add(id + BOM + name));
			return b;
		}
	}

	public EcoCompBuffer getDocumentTypeList() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			EcoCompBuffer b = new EcoCompBuffer();
			s.data.doctypes.forEach((id, name) -> b.list.add(id + BOM + name));
			return b;
		}
	}

	/** "label BOM id [BOM type [BOM combo entries joined by RC]]", in field order. */
	public List<String> getClassificationFields() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			List<String> l = new ArrayList<>();
			for (EcoStore.Field f : s.data.fields) {
				String line = f.label + BOM + f.id;
				if (!f.type.isEmpty()) {
					line += BOM + f.type;
					if (!f.combo.isEmpty()) {
						line += BOM + String.join(RC, f.combo);
					}
				}
				l.add(line);
			}
			return l;
		}
	}

	/** The folders as "number BOM name" in list, parents first; initFolderList turns them into folders. */
	public EcoCompBuffer getSystemFolders(boolean b) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			EcoCompBuffer buf = new EcoCompBuffer();
			s.data.folders.keySet().stream().sorted(Comparator.comparing((String n) -> n.split("\\.").length).thenComparing(n -> n))
					.forEach(n -> buf.list.add(n + BOM + s.data.folders.get(n)));
			return buf;
		}
	}

	public Map<String, EcoDMSFieldOptions> getDocumentTypeInfos(String docTypeId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			return new HashMap<>(s.data.doctypeFields.getOrDefault(docTypeId, new HashMap<>()));
		}
	}

	// ---------------------------------------------------------------- document list

	/**
	 * Element 0 is the header (field ids); then one row per readable classification of the
	 * selected archive: "docId#classifyId", the values of positions 1 to F-2 and "W" or "R",
	 * joined by BOM. Newest document first.
	 */
	public List<String> getDocumentList(List<String> filter) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.login(token);
			boolean trash = false;
			int limit = Integer.MAX_VALUE;
			String[] words = new String[0];
			List<String> readRoles = new ArrayList<>();
			List<String> writeRoles = new ArrayList<>();
			List<EcoFilterEval> conditions = new ArrayList<>();
			for (String f : filter) {
				if (f == null || f.trim().isEmpty()) {
					continue;
				} else if (f.equals("OPT:TRASH")) {
					trash = true;
				} else if (f.startsWith("OPT:FULLTEXT")) {
					words = f.substring("OPT:FULLTEXT".length()).replace(BOM, " ").trim().toUpperCase().split("\\s+");
				} else if (f.startsWith("OPT:RRIGHTS;")) {
					readRoles.addAll(List.of(f.substring(12).split(";")));
				} else if (f.startsWith("OPT:WRIGHTS;")) {
					writeRoles.addAll(List.of(f.substring(12).split(";")));
				} else if (f.startsWith("OPT:LIMIT;")) {
					limit = Integer.parseInt(f.substring(10).trim());
				} else if (!f.startsWith("OPT:")) {
					conditions.add(new EcoFilterEval(f));
				}
			}
			List<EcoStore.Field> fields = s.data.fields;
			int count = fields.size();
			Map<String, String> types = new HashMap<>();
			for (int i = 0; i < count; i++) {
				types.put(fields.get(i).id, i == 8 || i == 10 ? "Date" : fields.get(i).type);
			}
			List<String> result = new ArrayList<>();
			result.add(fields.stream().map(f -> f.id).collect(Collectors.joining(BOM)));
			List<EcoStore.Classify> all = new ArrayList<>(s.data.classifies.values());
			all.sort(Comparator.comparingLong((EcoStore.Classify c) -> -c.docId).thenComparingLong(c -> c.id));
			for (EcoStore.Classify c : all) {
				String right = c.archive.equals(archiveId) && c.trash == trash ? s.right(l, c) : null;
				if (right == null || !hasRights(c, readRoles, false) || !hasRights(c, writeRoles, true)) {
					continue;
				}
				Map<String, String> row = new HashMap<>();
				StringBuilder line = new StringBuilder(c.docId + "#" + c.id);
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < count - 1; i++) {
					String v = EcoStore.clean(s.value(c, i));
					row.put(fields.get(i).id, v);
					text.append(v).append(' ');
					if (i > 0) {
						line.append(BOM).append(v);
					}
				}
				boolean ok = true;
				for (EcoFilterEval cond : conditions) {
					ok = ok && cond.matches(row, types);
				}
				if (ok && words.length > 0 && !words[0].isEmpty()) {
					EcoStore.Doc d = s.data.docs.get(c.docId);
					EcoStore.Version v = s.latest(d);
					text.append(v.fileName).append(' ').append(v.text);
					s.data.notes.values().stream().filter(n -> n.classifyId == c.id).forEach(n -> text.append(' ').append(n.text));
					String hay = text.toString().toUpperCase();
					for (String w : words) {
						ok = ok && hay.contains(w);
					}
				}
				if (ok) {
					result.add(line.append(BOM).append(right).toString());
					if (result.size() > limit) {
						break;
					}
				}
			}
			return result;
		}
	}

	private static boolean hasRights(EcoStore.Classify c, List<String> roles, boolean write) {
		for (String r : roles) {
			String has = c.rights.get(r);
			if (has == null || (write && !"W".equals(has))) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- documents

	/** PNG of a 0-based page of the latest version, the longer side at most size pixels. */
	public EcoThumbnail getDocumentThumbnail(String docId, int page, int size) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		File f;
		synchronized (s) {
			f = s.file(s.latest(s.doc(s.login(token), docId, false)).file);
		}
		return EcoStore.thumbnail(f, page, size, 1f);
	}

	/** A fresh temporary copy of the latest version, named "docId_fileName". */
	public EcoDocFile getDocumentByID(String docId, String docsId, int action) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Doc d = s.doc(s.login(token), docId, false);
			EcoStore.Version v = s.latest(d);
			String name = d.id + "_" + v.fileName;
			return new EcoDocFile(EcoStore.tempCopy(s.file(v.file), name), name);
		}
	}

	public String getFileNameForDocId(String docId, String docsId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			return s.latest(s.doc(s.login(token), docId, false)).fileName;
		}
	}

	/** "versionId BOM yyyy-MM-dd HH:mm:ss BOM user" per version, oldest first; empty on error. */
	public List<String> getDocumentVersions(String docId) {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			List<String> l = new ArrayList<>();
			try {
				for (EcoStore.Version v : s.doc(s.login(token), docId, false).versions) {
					l.add(v.id + BOM + EcoStore.timestamp(v.date) + BOM + v.user);
				}
			} catch (EcoDMSException e) {
				lastError = e.getMessage();
			}
			return l;
		}
	}

	private EcoStore.Version version(EcoStore s, String docId, String versionId) throws EcoDMSException {
		for (EcoStore.Version v : s.doc(s.login(token), docId, false).versions) {
			if (String.valueOf(v.id).equals(versionId)) {
				return v;
			}
		}
		throw new EcoDMSException("Version " + versionId + " von Dokument " + docId + " nicht gefunden");
	}

	public File getDocumentVersion(String docId, String versionId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Version v = version(s, docId, versionId);
			return EcoStore.tempCopy(s.file(v.file), v.fileName);
		}
	}

	public String getFileNameForDocVersion(String docId, String docsId, String versionId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			return version(s, docId, versionId).fileName;
		}
	}

	/** Archives a new document with one classification writable by the uploader; returns its id. */
	public String uploadVersionedDocument(InputStream in, String fileName, long size) throws EcoDMSException {
		byte[] bytes = EcoStore.read(in);
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(token);
			EcoStore.Doc d = s.newDoc(archiveId, l.user, new Date());
			s.addVersion(d, l.user, d.created, fileName, bytes);
			s.newClassify(d, l.user);
			s.save();
			return String.valueOf(d.id);
		}
	}

	public void addNextDocumentVersion(String p0, InputStream in, String p2, String fileName, String p4, int docId, boolean p6, long size) throws EcoDMSException {
		byte[] bytes = EcoStore.read(in);
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(token);
			s.addVersion(s.doc(l, String.valueOf(docId), true), l.user, new Date(), fileName, bytes);
			s.save();
		}
	}

	public void moveToTrash(List<String> classifyIds) throws EcoDMSException {
		setTrash(classifyIds, true);
	}

	public void removeFromTrash(List<String> classifyIds) throws EcoDMSException {
		setTrash(classifyIds, false);
	}

	private void setTrash(List<String> classifyIds, boolean trash) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(token);
			for (String id : classifyIds) {
				s.classify(l, id, true).trash = trash;
			}
			s.save();
		}
	}

	/** The value list of the document's first classification; its id is appended to classifyIdOut. */
	public List<String> getDocumentClassifyInfo(Long docId, StringBuilder classifyIdOut) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.login(token);
			s.doc(l, String.valueOf(docId), false);
			for (EcoStore.Classify c : s.data.classifies.values()) {
				if (c.docId == docId && s.right(l, c) != null) {
					classifyIdOut.append(c.id);
					return s.cvl(c);
				}
			}
			throw new EcoDMSException("Dokument " + docId + " hat keine lesbare Klassifizierung");
		}
	}

	public void classifyDocumentByDocID(String classifyId, List<String> cvl) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(token);
			s.applyCvl(s.classify(l, classifyId, true), cvl, l.user);
			s.save();
		}
	}

	// ---------------------------------------------------------------- notes

	/** "noteId RC yyyy-MM-dd HH:mm:ss RC user RC text" per note, oldest first; the text is never empty. */
	public List<String> getNoticeList(String classifyId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			long id = s.classify(s.login(token), classifyId, false).id;
			List<String> l = new ArrayList<>();
			for (EcoStore.Note n : s.data.notes.values()) {
				if (n.classifyId == id) {
					l.add(n.id + RC + EcoStore.timestamp(n.date) + RC + n.user + RC + (n.text.trim().isEmpty() ? "-" : n.text));
				}
			}
			return l;
		}
	}

	public void addNextNote(String classifyId, String text) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(token);
			s.addNote(s.classify(l, classifyId, false).id, l.user, new Date(), text);
			s.save();
		}
	}

	private EcoStore.Note note(EcoStore s, String noteId) throws EcoDMSException {
		EcoStore.Note n = s.data.notes.get(EcoStore.parseId(noteId));
		if (n == null) {
			throw new EcoDMSException("Notiz " + noteId + " nicht gefunden");
		}
		s.classify(s.userLogin(token), String.valueOf(n.classifyId), false);
		return n;
	}

	public void deleteNote(String noteId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.data.notes.remove(note(s, noteId).id);
			s.save();
		}
	}

	public void updateNotice(String noteId, String text) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			note(s, noteId).text = EcoStore.clean(text);
			s.save();
		}
	}

	// ---------------------------------------------------------------- rights, users, roles

	/** "roleId BOM R|W" per right of the classification; empty for null. */
	public List<String> getDocumentPermissions(String classifyId) throws EcoDMSException {
		List<String> l = new ArrayList<>();
		if (classifyId == null) {
			return l;
		}
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.classify(s.login(token), classifyId, false).rights.forEach((role, right) -> l.add(role + BOM + right));
			return l;
		}
	}

	/** "number BOM roleId" for every role and every personal role r_login. */
	public List<String> getAvailableUserRoles() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			List<String> l = new ArrayList<>();
			s.data.roles.values().forEach(r -> l.add(r.number + BOM + r.id));
			s.data.users.values().forEach(u -> l.add((1000 + u.number) + BOM + "r_" + u.login));
			return l;
		}
	}

	/** "roleId BOM display name": the role's name, the user's full name for r_login, else the id. */
	public List<String> getRolesDisplayData(List<String> roleIds) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			List<String> l = new ArrayList<>();
			for (String id : roleIds) {
				String name = id;
				if (s.data.roles.containsKey(id)) {
					name = s.data.roles.get(id).name;
				} else if (id.startsWith("r_") && s.data.users.containsKey(id.substring(2))) {
					name = s.data.users.get(id.substring(2)).name;
				}
				l.add(id + BOM + (name.isEmpty() ? id : name));
			}
			return l;
		}
	}

	/** "number BOM full name BOM login" per user. */
	public List<String> getUsers() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(token);
			List<String> l = new ArrayList<>();
			s.data.users.values().forEach(u -> l.add(u.number + BOM + u.name + BOM + u.login));
			return l;
		}
	}

	// ---------------------------------------------------------------- approval and acknowledgement jobs

	/** The open jobs of the current user in the selected archive. */
	public List<EcoDmsAckApprJob> getOpenAcknowledgementApprovalJobs() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(token);
			List<EcoDmsAckApprJob> jobs = new ArrayList<>();
			for (EcoStore.Job j : s.data.jobs.values()) {
				if ("OPEN".equals(j.state) && j.user.equals(l.user) && j.archive.equals(archiveId)) {
					jobs.add(new EcoDmsAckApprJob(j.id, j.type, String.valueOf(j.docId), String.valueOf(j.classifyId), j.task, j.user, j.revision));
				}
			}
			return jobs;
		}
	}

	public EcoDmsAckApprJobCheckResult checkAcknowledgementApprovalJobChangesAndPermissions(EcoDmsAckApprJob job) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(token);
			EcoStore.Job j = s.data.jobs.get(job.getId());
			if (j == null || !"OPEN".equals(j.state) || !j.user.equals(l.user)) {
				throw new EcoDMSException("Der Auftrag ist nicht mehr offen");
			}
			if (j.revision != job.getRevision()) {
				throw new EcoDMSException("Der Auftrag wurde inzwischen geändert");
			}
			EcoStore.Classify c = s.data.classifies.get(j.classifyId);
			return new EcoDmsAckApprJobCheckResult(c != null && "W".equals(s.right(l, c)));
		}
	}

	public void acknowledgeAcknowledgementJob(EcoDmsAckApprJob job, EcoDmsAckApprStampCoordinates coords, String stampData) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.finishJob(s.userLogin(token), job, false, "ACKNOWLEDGED", coords, null);
		}
	}
}
