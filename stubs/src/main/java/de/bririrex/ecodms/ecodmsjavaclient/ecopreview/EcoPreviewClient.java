// Stand-in for the archive server's client library: the inbox of not yet archived PDF files of the selected archive.
package de.bririrex.ecodms.ecodmsjavaclient.ecopreview;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EcoPreviewClient {

	private final EcoDMSClient owner;

	public EcoPreviewClient(EcoDMSClient owner) {
		this.owner = owner;
	}

	private EcoStore.InboxFile file(EcoStore s, String fileName) throws EcoDMSException {
		s.userLogin(owner.getSimsToken());
		return s.inbox(owner.getSelectedArchiveId(), fileName);
	}

	/** The file, if no other user holds its lock. */
	private EcoStore.InboxFile unlocked(EcoStore s, String fileName) throws EcoDMSException {
		EcoStore.InboxFile f = file(s, fileName);
		if (f.lockUser != null && !f.lockUser.equals(s.userLogin(owner.getSimsToken()).user)) {
			throw new EcoDMSException("Die Datei " + fileName + " ist von " + f.lockName + " gesperrt");
		}
		return f;
	}

	public int getFileCount() throws EcoDMSException {
		return getFileNames().size();
	}

	/** Inbox file names in upload order. */
	public List<String> getFileNames() throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			s.userLogin(owner.getSimsToken());
			List<String> l = new ArrayList<>();
			for (EcoStore.InboxFile f : s.data.inbox.values()) {
				if (f.archive.equals(owner.getSelectedArchiveId())) {
					l.add(f.name);
				}
			}
			return l;
		}
	}

	public int getPageCount(String fileName) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			return file(s, fileName).pages;
		}
	}

	public String addNewFile(String fileName, InputStream in) throws EcoDMSException {
		return addNewFile(fileName, in, -1L);
	}

	/** Adds a PDF under its base name (made unique with "_n"); returns that name. */
	public String addNewFile(String fileName, InputStream in, long size) throws EcoDMSException {
		byte[] bytes = EcoStore.read(in);
		if (!EcoStore.isPdf(bytes)) {
			throw new EcoDMSException("Nur PDF-Dateien können in den Eingangskorb geladen werden");
		}
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(owner.getSimsToken());
			String name = s.addInbox(owner.getSelectedArchiveId(), fileName, l.user, bytes).name;
			s.save();
			return name;
		}
	}

	public void deleteFile(String fileName) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			remove(s, unlocked(s, fileName));
			s.save();
		}
	}

	private static void remove(EcoStore s, EcoStore.InboxFile f) {
		s.data.inbox.remove(f.archive + "/" + f.name);
		s.data.batches.remove(f.batch);
		s.file(f.file).delete();
	}

	/** Absolute path of a fresh temporary copy that keeps the file name. */
	public String getFile(String fileName) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.InboxFile f = file(s, fileName);
			return EcoStore.tempCopy(s.file(f.file), f.name).getAbsolutePath();
		}
	}

	public String getFileInfo(String fileName) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			return file(s, fileName).name;
		}
	}

	public byte[] getThumbNail(String fileName, int page) throws EcoDMSException {
		return getThumbNail(fileName, page, 1f);
	}

	/** PNG of a 0-based page; scale 1 is about 300 pixels wide for A4. Null for a missing page. */
	public byte[] getThumbNail(String fileName, int page, float scale) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		File f;
		synchronized (s) {
			f = s.file(file(s, fileName).file);
		}
		EcoThumbnail t = EcoStore.thumbnail(f, page, 0, scale * 0.5f);
		return t == null ? null : t.getIconData();
	}

	public void rotatePage(String fileName, int page, int degrees) throws EcoDMSException {
		edit(fileName, page, degrees);
	}

	public void deletePage(String fileName, int page) throws EcoDMSException {
		edit(fileName, page, null);
	}

	/** Rotates a page by degrees, or deletes it (degrees null), and stores the rewritten PDF. */
	private void edit(String fileName, int page, Integer degrees) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.InboxFile f = unlocked(s, fileName);
			try (PDDocument d = PDDocument.load(s.file(f.file)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				if (page < 0 || page >= d.getNumberOfPages()) {
					throw new EcoDMSException("Die Seite " + (page + 1) + " gibt es nicht");
				}
				if (degrees != null) {
					PDPage p = d.getPage(page);
					p.setRotation(((p.getRotation() + degrees) % 360 + 360) % 360);
				} else if (d.getNumberOfPages() == 1) {
					throw new EcoDMSException("Die einzige Seite kann nicht gelöscht werden");
				} else {
					d.removePage(page);
				}
				d.save(out);
				String old = f.file;
				f.file = s.putFile(out.toByteArray());
				f.pages = d.getNumberOfPages();
				s.save();
				s.file(old).delete();
			} catch (IOException e) {
				throw new EcoDMSException("Die Datei " + fileName + " kann nicht bearbeitet werden: " + e.getMessage(), e);
			}
		}
	}

	/** Null when the caller now holds the lock (again); otherwise the name of the holder. */
	public String lockFile(String fileName) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(owner.getSimsToken());
			EcoStore.InboxFile f = file(s, fileName);
			if (f.lockUser != null && !f.lockUser.equals(l.user)) {
				return f.lockName;
			}
			f.lockUser = l.user;
			f.lockName = s.userName(l.user);
			s.save();
			return null;
		}
	}

	/** Releases the caller's lock (any lock with force); a missing file is no error. */
	public void unlockFile(String fileName, boolean force) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(owner.getSimsToken());
			EcoStore.InboxFile f = s.data.inbox.get(owner.getSelectedArchiveId() + "/" + fileName);
			if (f != null && f.lockUser != null && (force || f.lockUser.equals(l.user))) {
				f.lockUser = null;
				f.lockName = null;
				s.save();
			}
		}
	}

	public int getBatchForFile(String fileName) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			return (int) file(s, fileName).batch;
		}
	}

	/** Archives the file as a new document with its batch values and rights, and removes it from the inbox. */
	public void classifyFile(String fileName, int archiveId) throws EcoDMSException {
		EcoStore s = EcoStore.get();
		synchronized (s) {
			EcoStore.Login l = s.userLogin(owner.getSimsToken());
			EcoStore.InboxFile f = unlocked(s, fileName);
			EcoStore.Batch b = s.data.batches.get(f.batch);
			EcoStore.Doc d = s.newDoc(String.valueOf(archiveId), l.user, new Date());
			s.addVersion(d, l.user, d.created, f.name, EcoStore.read(s.file(f.file)));
			EcoStore.Classify c = s.newClassify(d, l.user);
			if (b != null) {
				s.applyCvl(c, b.values, l.user);
				c.revision = 1;
				if (!b.rights.isEmpty()) {
					c.rights = EcoStore.parseRights(b.rights);
				}
			}
			remove(s, f);
			s.save();
		}
	}
}
