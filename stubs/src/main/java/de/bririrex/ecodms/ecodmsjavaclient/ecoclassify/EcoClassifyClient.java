// Stand-in for the archive server's client library: classification, saved searches, settings, shares and approvals.
package de.bririrex.ecodms.ecodmsjavaclient.ecoclassify;

import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprStampCoordinates;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoCompBuffer;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoUserData;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore.BOM;
import static de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore.RC;

public class EcoClassifyClient {

	private final EcoDMSClient owner;

	public EcoClassifyClient(EcoDMSClient owner) {
		this.owner = owner;
	}

	private String archive() {
		return owner.getSelectedArchiveId();
	}

	// ---------------------------------------------------------------- user

	/** Login name, "EXTTOKEN" for a share guest, null when not connected. */
	public String getUsername() {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			try {
				return s.login(owner.getSimsToken()).user;
			} catch (EcoDMSException e) {
				return null;
			}
		}
	}

	public String getAuthToken() {
		return owner.getSimsToken();
	}

	public String getFullUserName() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.login(owner.getSimsToken());
			return l.shareId != null ? "Gast" : s.userName(l.user);
		}
	}

	// ---------------------------------------------------------------- saved searches

	/** "id BOM name BOM entries (or null) BOM roles joined by RC" for every search sharing a role with roles. */
	public List<String> getExtentedSearch(List<String> roles) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(owner.getSimsToken());
			List<String> l = new ArrayList<>();
			for (EcoStore.Search se : s.data.searches.values()) {
				if (!Collections.disjoint(se.roles, roles)) {
					l.add(se.id + BOM + se.name + BOM + (se.entries.isEmpty() ? "null" : se.entries) + BOM + String.join(RC, se.roles));
				}
			}
			return l;
		}
	}

	public void addExtentedSearch(String name, String entries, List<String> roles) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(owner.getSimsToken());
			EcoStore.Search se = new EcoStore.Search();
			se.id = s.next("search");
			fillSearch(se, name, entries, roles, l);
			s.data.searches.put(se.id, se);
			s.save();
		}
	}

	public void updateExtentedSearch(int id, String name, String entries, List<String> roles) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(owner.getSimsToken());
			fillSearch(search(s, String.valueOf(id)), name, entries, roles, l);
			s.save();
		}
	}

	public void deleteExtentedSearch(String id) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.userLogin(owner.getSimsToken());
			s.data.searches.remove(search(s, id).id);
			s.save();
		}
	}

	private static EcoStore.Search search(EcoStore s, String id) throws EcoDMSException {
		EcoStore.Search se = s.data.searches.get(EcoStore.parseId(id));
		if (se == null) {
			throw new EcoDMSException("Die gespeicherte Suche " + id + " gibt es nicht");
		}
		return se;
	}

	private static void fillSearch(EcoStore.Search se, String name, String entries, List<String> roles, EcoStore.Login l) {
		se.name = EcoStore.clean(name);
		se.entries = entries == null ? "" : entries.replace(BOM, "");
		se.roles = new ArrayList<>();
		roles.forEach(r -> se.roles.add(EcoStore.clean(r)));
		if (se.roles.isEmpty()) {
			se.roles.add("r_" + l.user);
		}
	}

	// ---------------------------------------------------------------- system information and settings

	/** This stand-in has no licence: the number is never one that opens a licence gate. */
	public EcoLicInfo getLicenceInfo() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(owner.getSimsToken());
			EcoLicInfo li = new EcoLicInfo();
			li.companyName = s.data.settings.getOrDefault("SYSTEM/COMPANY", "");
			li.licenceNumber = "keine Lizenz";
			return li;
		}
	}

	public String getServerVersion() {
		// This stub always returns fixed text; the real client reports the version of the server
		// it is connected to.
		return "Lokaler Ersatz-Server 1.0";
	}

	/** No plugins, so no plugin-based licence gate opens. */
	public List<String> getAvailablePlugins() {
		return new ArrayList<>();
	}

	/** The stored value of app/key, or null. rightsOut stays empty. */
	public EcoUserData loadUserData(String app, String key, List<byte[]> rightsOut) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(owner.getSimsToken());
			String v = s.data.settings.get(app + "/" + key);
			return v == null ? null : new EcoUserData(v.getBytes(StandardCharsets.UTF_8));
		}
	}

	public boolean loadUserData(String app, String key, List<byte[]> dataOut, List<byte[]> rightsOut) throws EcoDMSException {
		EcoUserData d = loadUserData(app, key, rightsOut);
		if (d != null) {
			dataOut.add(0, d.getData());
		}
		return d != null;
	}

	// ---------------------------------------------------------------- classification of archived documents

	/** Index i = value of position i (index 0 = "docId#classifyId"), positions 0 to F-2. */
	public List<String> getDocumentData(String classifyId, String p1) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Classify c = s.classify(s.login(owner.getSimsToken()), classifyId, false);
			List<String> l = new ArrayList<>();
			l.add(c.docId + "#" + c.id);
			l.addAll(s.cvl(c));
			return l;
		}
	}

	public void classify(String classifyId, List<String> cvl) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(owner.getSimsToken());
			s.applyCvl(s.classify(l, classifyId, true), cvl, l.user);
			s.save();
		}
	}

	/** Replaces the rights by the role-right entries; the revision is not checked. */
	public void setDocUsersAndRoles(String classifyId, String revision, List<String> rights) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Classify c = s.classify(s.userLogin(owner.getSimsToken()), classifyId, true);
			c.rights = EcoStore.parseRights(rights);
			s.save();
		}
	}

	// ---------------------------------------------------------------- shares

	/**
	 * One element "docIds BOM passwordHash BOM creator BOM created BOM downloads BOM BOM BOM BOM
	 * archiveId BOM classifyIds" (id lists joined by ","), or an empty list for an unknown id.
	 */
	public List<String> getShare(String shareId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.login(owner.getSimsToken());
			EcoStore.Share sh = s.data.shares.get(shareId);
			List<String> out = new ArrayList<>();
			if (sh != null && (l.shareId == null || l.shareId.equals(shareId))) {
				out.add(String.join(",", sh.docIds) + BOM + sh.hash + BOM + sh.creator + BOM + EcoStore.day(sh.created) + BOM + sh.downloads
						+ BOM + BOM + BOM + BOM + sh.archive + BOM + String.join(",", sh.classifyIds));
			}
			return out;
		}
	}

	public void incrementShare(String shareId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.login(owner.getSimsToken());
			EcoStore.Share sh = s.data.shares.get(shareId);
			if (sh == null) {
				throw new EcoDMSException("Die Freigabe " + shareId + " gibt es nicht");
			}
			sh.downloads++;
			s.save();
		}
	}

	// ---------------------------------------------------------------- temporary classification of inbox files

	/** Fills list with the F-2 values of batch buffer.batchId (defaults for -1) and pics with its rights. */
	public void getClassifyTemp(EcoCompBuffer buffer) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.userLogin(owner.getSimsToken());
			int n = s.data.fields.size() - 2;
			EcoStore.Batch b = s.data.batches.get((long) buffer.batchId);
			List<String> values = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				values.add(b != null && i < b.values.size() ? b.values.get(i) : i == 7 ? EcoStore.day(new Date()) : "");
			}
			buffer.list = values;
			buffer.pics = new ArrayList<>();
			if (b != null) {
				b.rights.forEach(r -> buffer.pics.add(r.getBytes(StandardCharsets.UTF_8)));
			}
		}
	}

	/** Stores the values for an inbox file name, or for "#batchId"; returns the batch id. */
	public String classifyTemporary(String fileNameOrHashBatchId, List<String> cvl) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.userLogin(owner.getSimsToken());
			EcoStore.Batch b;
			if (fileNameOrHashBatchId.startsWith("#")) {
				b = batch(s, fileNameOrHashBatchId.substring(1));
			} else {
				EcoStore.InboxFile f = s.inbox(archive(), fileNameOrHashBatchId);
				b = s.data.batches.get(f.batch);
				if (b == null) {
					b = new EcoStore.Batch();
					b.id = s.next("batch");
					s.data.batches.put(b.id, b);
					f.batch = b.id;
				}
			}
			b.values = new ArrayList<>();
			for (int i = 0; i < s.data.fields.size() - 2 && i < cvl.size(); i++) {
				b.values.add(EcoStore.clean(cvl.get(i)));
			}
			s.save();
			return String.valueOf(b.id);
		}
	}

	public void saveTempDocRollen(String batchId, List<String> rights) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.userLogin(owner.getSimsToken());
			EcoStore.Batch b = batch(s, batchId);
			b.rights = new ArrayList<>();
			EcoStore.parseRights(rights).forEach((role, right) -> b.rights.add(role + BOM + right));
			s.save();
		}
	}

	private static EcoStore.Batch batch(EcoStore s, String id) throws EcoDMSException {
		EcoStore.Batch b = s.data.batches.get(EcoStore.parseId(id));
		if (b == null) {
			throw new EcoDMSException("Die vorläufige Klassifizierung " + id + " gibt es nicht");
		}
		return b;
	}

	// ---------------------------------------------------------------- approval jobs

	public void approveApprovalJob(EcoDmsAckApprJob job, EcoDmsAckApprStampCoordinates coords, String stampData) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.finishJob(s.userLogin(owner.getSimsToken()), job, true, "APPROVED", coords, null);
		}
	}

	public void rejectApprovalJob(EcoDmsAckApprJob job, EcoDmsAckApprStampCoordinates coords, String stampData, String reason) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.finishJob(s.userLogin(owner.getSimsToken()), job, true, "REJECTED", coords, reason);
		}
	}
}
