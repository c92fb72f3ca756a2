// Stand-in for the archive server's client library: the in-process store behind every client (records, files, seed).
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprStampCoordinates;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoThumbnail;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * One store per JVM, kept in the folder named by the system property "ecodms.stub.store" (or the
 * environment variable ECODMS_STUB_STORE), default "target/ecodms-store" under the working
 * directory. The records are one serialized object (store.ser); file contents lie in "files/".
 * An empty folder is filled from ecostore-seed.txt. Callers synchronize on the store.
 */
public class EcoStore {
	private static final Logger LOGGER = LoggerFactory.getLogger(EcoStore.class);
	public static final String BOM = EcoHelper.getByteOrderMark();
	public static final String RC = EcoHelper.getReplacementCharacter();
	private static final long LOGIN_TTL = 7L * 24 * 3600 * 1000;
	private static EcoStore instance;

	private final File dir;
	public Data data;

	public static synchronized EcoStore get() {
		if (instance == null) {
			String env = System.getenv("ECODMS_STUB_STORE");
			String dir = System.getProperty("ecodms.stub.store", env != null ? env : "target/ecodms-store");
			instance = new EcoStore(new File(dir).getAbsoluteFile());
		}
		return instance;
	}

	private EcoStore(File dir) {
		this.dir = dir;
		File f = new File(dir, "store.ser");
		try {
			if (f.exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
					data = (Data) in.readObject();
				}
			} else {
				new File(dir, "files").mkdirs();
				data = new Data();
				seed();
				save();
				LOGGER.info("Store {} created from the seed", dir);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Die Ablage " + dir + " ist nicht lesbar: " + e.getMessage(), e);
		}
	}

	public void save() throws EcoDMSException {
		File tmp = new File(dir, "store.ser.tmp");
		try {
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
				out.writeObject(data);
			}
			Files.move(tmp.toPath(), new File(dir, "store.ser").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new EcoDMSException("Die Ablage kann nicht gespeichert werden: " + e.getMessage(), e);
		}
	}

	public long next(String kind) {
		long v = data.seq.getOrDefault(kind, 0L) + 1;
		data.seq.put(kind, v);
		return v;
	}

	// ---------------------------------------------------------------- records

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public Map<String, Long> seq = new HashMap<>();
		public Map<String, String> archives = new LinkedHashMap<>();
		public Map<String, Role> roles = new LinkedHashMap<>();
		public Map<String, User> users = new LinkedHashMap<>();
		public List<Field> fields = new ArrayList<>();
		public Map<String, String> folders = new LinkedHashMap<>();
		public Map<String, String> statuses = new LinkedHashMap<>();
		public Map<String, String> doctypes = new LinkedHashMap<>();
		public Map<String, Map<String, EcoDMSFieldOptions>> doctypeFields = new HashMap<>();
		public Map<String, String> settings = new HashMap<>();
		public Map<Long, Doc> docs = new TreeMap<>();
		public Map<Long, Classify> classifies = new TreeMap<>();
		public Map<Long, Note> notes = new TreeMap<>();
		public Map<Long, Search> searches = new TreeMap<>();
		public Map<String, InboxFile> inbox = new LinkedHashMap<>();
		public Map<Long, Batch> batches = new TreeMap<>();
		public Map<String, Share> shares = new LinkedHashMap<>();
		public Map<Long, Job> jobs = new TreeMap<>();
		public Map<String, Login> logins = new HashMap<>();
	}

	public static class Role implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id, name;
		public int number;
	}

	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		public String login, name, salt, hash, mfa;
		public int number;
		public boolean expired;
		public List<String> roles = new ArrayList<>();
	}

	public static class Field implements Serializable {
		private static final long serialVersionUID = 1L;
		public String label, id, type;
		public List<String> combo = new ArrayList<>();
	}

	public static class Doc implements Serializable {
		private static final long serialVersionUID = 1L;
		public long id;
		public String archive, creator;
		public Date created;
		public List<Version> versions = new ArrayList<>();
	}

	public static class Version implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public Date date;
		public String user, fileName, file, text;
	}

	public static class Classify implements Serializable {
		private static final long serialVersionUID = 1L;
		public long id, docId;
		public String archive, changedBy;
		public Date changedAt;
		public int revision;
		public boolean trash;
		public Map<String, String> values = new HashMap<>();
		public Map<String, String> rights = new LinkedHashMap<>();
	}

	public static class Note implements Serializable {
		private static final long serialVersionUID = 1L;
		public long id, classifyId;
		public Date date;
		public String user, text;
	}

	public static class Search implements Serializable {
		private static final long serialVersionUID = 1L;
		public long id;
		public String name, entries;
		public List<String> roles = new ArrayList<>();
	}

	public static class InboxFile implements Serializable {
		private static final long serialVersionUID = 1L;
		public String archive, name, file, user, lockUser, lockName;
		public int pages;
		public long batch = -1;
	}

	public static class Batch implements Serializable {
		private static final long serialVersionUID = 1L;
		public long id;
		public List<String> values = new ArrayList<>();
		public List<String> rights = new ArrayList<>();
	}

	public static class Share implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id, archive, hash, creator;
		public Date created;
		public int downloads;
		public List<String> docIds = new ArrayList<>();
		public List<String> classifyIds = new ArrayList<>();
	}

	public static class Job implements Serializable {
		private static final long serialVersionUID = 1L;
		public long id, docId, classifyId;
		public String type, archive, task, user, state = "OPEN";
		public Date actedAt;
		public int revision;
	}

	public static class Login implements Serializable {
		private static final long serialVersionUID = 1L;
		public String token, user, shareId;
		public Date created;
	}

	// ---------------------------------------------------------------- logins and rights

	public Login newLogin(String user) {
		long now = System.currentTimeMillis();
		data.logins.values().removeIf(l -> now - l.created.getTime() > LOGIN_TTL);
		Login l = new Login();
		l.token = UUID.randomUUID().toString();
		l.user = user;
		l.created = new Date(now);
		data.logins.put(l.token, l);
		return l;
	}

	/** A password login's token, or "EXTTOKEN:shareId" for the guest of a share. */
	public Login login(String token) throws EcoDMSException {
		if (token != null && token.startsWith("EXTTOKEN:")) {
			Share sh = data.shares.get(token.substring(9));
			if (sh != null) {
				Login l = new Login();
				l.token = token;
				l.user = "EXTTOKEN";
				l.shareId = sh.id;
				return l;
			}
		} else if (token != null && data.logins.containsKey(token) && data.users.containsKey(data.logins.get(token).user)) {
			return data.logins.get(token);
		}
		throw new EcoDMSException("Nicht angemeldet oder Anmeldung abgelaufen");
	}

	public Login userLogin(String token) throws EcoDMSException {
		Login l = login(token);
		if (l.shareId != null) {
			throw new EcoDMSException("Für eine Freigabe nicht erlaubt");
		}
		return l;
	}

	public List<String> roles(Login l) {
		List<String> r = new ArrayList<>();
		User u = data.users.get(l.user);
		if (u != null) {
			r.addAll(u.roles);
			r.add("ecoSIMSUSER");
			r.add("r_" + u.login);
		}
		return r;
	}

	/** "W", "R" or null (no access). */
	public String right(Login l, Classify c) {
		if (l.shareId != null) {
			Share sh = data.shares.get(l.shareId);
			return sh != null && sh.classifyIds.contains(String.valueOf(c.id)) ? "R" : null;
		}
		List<String> roles = roles(l);
		if (roles.contains("ecoSIMSADMIN")) {
			return "W";
		}
		String r = null;
		for (Map.Entry<String, String> e : c.rights.entrySet()) {
			if (roles.contains(e.getKey())) {
				if ("W".equals(e.getValue())) {
					return "W";
				}
				r = "R";
			}
		}
		return r;
	}

	public Classify classify(Login l, String id, boolean write) throws EcoDMSException {
		Classify c = data.classifies.get(parseId(id));
		if (c == null) {
			throw new EcoDMSException("Klassifizierung " + id + " nicht gefunden");
		}
		String r = right(l, c);
		if (r == null || (write && !"W".equals(r))) {
			throw new EcoDMSException((write ? "Keine Schreibrechte" : "Keine Leserechte") + " für Dokument " + c.docId);
		}
		return c;
	}

	public Doc doc(Login l, String id, boolean write) throws EcoDMSException {
		Doc d = data.docs.get(parseId(id));
		if (d == null) {
			throw new EcoDMSException("Dokument " + id + " nicht gefunden");
		}
		if (!write && l.shareId != null && data.shares.get(l.shareId).docIds.contains(String.valueOf(d.id))) {
			return d;
		}
		for (Classify c : data.classifies.values()) {
			String r = c.docId == d.id ? right(l, c) : null;
			if (r != null && (!write || "W".equals(r))) {
				return d;
			}
		}
		throw new EcoDMSException((write ? "Keine Schreibrechte" : "Keine Leserechte") + " für Dokument " + id);
	}

	public static long parseId(String id) {
		try {
			return Long.parseLong(id.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public String userName(String login) {
		User u = data.users.get(login);
		return u != null ? u.name : login;
	}

	public static void setPassword(User u, String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		u.salt = Base64.getEncoder().encodeToString(salt);
		u.hash = hash("SHA-256", u.salt + password);
	}

	public static boolean checkPassword(User u, String password) {
		return MessageDigest.isEqual(u.hash.getBytes(StandardCharsets.UTF_8), hash("SHA-256", u.salt + password).getBytes(StandardCharsets.UTF_8));
	}

	/** Base64 of SHA-512, the form in which share passwords are compared. */
	public static String shareHash(String password) {
		return hash("SHA-512", password);
	}

	private static String hash(String algorithm, String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- documents and classifications

	public Doc newDoc(String archive, String user, Date created) {
		Doc d = new Doc();
		d.id = next("doc");
		d.archive = archive;
		d.creator = user;
		d.created = created;
		data.docs.put(d.id, d);
		return d;
	}

	public Version addVersion(Doc d, String user, Date date, String fileName, byte[] bytes) throws EcoDMSException {
		Version v = new Version();
		v.id = d.versions.size() + 1;
		v.date = date;
		v.user = user;
		v.fileName = baseName(fileName);
		v.file = putFile(bytes);
		v.text = text(bytes, v.fileName);
		d.versions.add(v);
		return v;
	}

	public Version latest(Doc d) {
		return d.versions.get(d.versions.size() - 1);
	}

	/** New classification with today's date, type "0" and a write right for its creator. */
	public Classify newClassify(Doc d, String user) {
		Classify c = new Classify();
		c.id = next("classify");
		c.docId = d.id;
		c.archive = d.archive;
		c.revision = 1;
		c.changedBy = user;
		c.changedAt = new Date();
		c.values.put(data.fields.get(8).id, day(new Date()));
		c.values.put(data.fields.get(6).id, "0");
		c.rights.put("r_" + user, "W");
		data.classifies.put(c.id, c);
		return c;
	}

	/**
	 * The value at field position pos. Positions 0, 1, 4, 7 and 9 are read-only and computed:
	 * document id, main folder (first part of the folder at 5), revision, time and user of the
	 * last change.
	 */
	public String value(Classify c, int pos) {
		switch (pos) {
		case 0:
			return String.valueOf(c.docId);
		case 1:
			String folder = c.values.getOrDefault(data.fields.get(5).id, "");
			return folder.contains(".") ? folder.substring(0, folder.indexOf('.')) : folder;
		case 4:
			return String.valueOf(c.revision);
		case 7:
			return c.changedAt == null ? "" : timestamp(c.changedAt);
		case 9:
			return c.changedBy == null ? "" : c.changedBy;
		default:
			return c.values.getOrDefault(data.fields.get(pos).id, "");
		}
	}

	/** Classification value list: the values of positions 1 to F-2. */
	public List<String> cvl(Classify c) {
		List<String> l = new ArrayList<>();
		for (int pos = 1; pos <= data.fields.size() - 2; pos++) {
			l.add(value(c, pos));
		}
		return l;
	}

	/** Stores a value list (index k = position k+1); read-only positions are recomputed. */
	public void applyCvl(Classify c, List<String> cvl, String user) {
		for (int pos = 1; pos <= data.fields.size() - 2 && pos - 1 < cvl.size(); pos++) {
			if (pos == 1 || pos == 4 || pos == 7 || pos == 9) {
				continue;
			}
			String v = clean(cvl.get(pos - 1));
			if (pos == 3 && "-1".equals(v)) {
				v = "";
			}
			c.values.put(data.fields.get(pos).id, v);
		}
		c.revision++;
		c.changedBy = user;
		c.changedAt = new Date();
	}

	/** Role-right entries "role BOM R|W"; anything but "R" counts as write. */
	public static Map<String, String> parseRights(List<String> rights) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String r : rights) {
			String[] p = r.split(BOM);
			if (p.length > 1 && !p[0].isEmpty()) {
				m.put(p[0], "R".equals(p[1].trim()) ? "R" : "W");
			}
		}
		return m;
	}

	public Note addNote(long classifyId, String user, Date date, String text) {
		Note n = new Note();
		n.id = next("note");
		n.classifyId = classifyId;
		n.user = user;
		n.date = date;
		n.text = clean(text);
		data.notes.put(n.id, n);
		return n;
	}

	public void finishJob(Login l, EcoDmsAckApprJob job, boolean approval, String state, EcoDmsAckApprStampCoordinates coords, String reason) throws EcoDMSException {
		Job j = data.jobs.get(job.getId());
		if (j == null || !"OPEN".equals(j.state) || !j.user.equals(l.user)) {
			throw new EcoDMSException("Der Auftrag ist nicht mehr offen");
		}
		if (approval != "APPROVAL".equals(j.type)) {
			throw new EcoDMSException("Der Auftrag hat einen anderen Typ");
		}
		j.state = state;
		j.actedAt = new Date();
		j.revision++;
		String what = "APPROVED".equals(state) ? "Freigegeben" : "REJECTED".equals(state) ? "Abgelehnt" : "Zur Kenntnis genommen";
		addNote(j.classifyId, l.user, j.actedAt, what + ": " + j.task + (reason != null && !reason.isEmpty() ? " (" + reason + ")" : "")
				+ (coords != null ? ", Stempel " + coords : ""));
		save();
	}

	// ---------------------------------------------------------------- inbox

	public InboxFile inbox(String archive, String name) throws EcoDMSException {
		InboxFile f = data.inbox.get(archive + "/" + name);
		if (f == null) {
			throw new EcoDMSException("Die Datei " + name + " ist nicht im Eingangskorb");
		}
		return f;
	}

	public InboxFile addInbox(String archive, String fileName, String user, byte[] bytes) throws EcoDMSException {
		String name = baseName(fileName);
		int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
		for (int i = 1; data.inbox.containsKey(archive + "/" + name); i++) {
			name = baseName(fileName).substring(0, dot) + "_" + i + baseName(fileName).substring(dot);
		}
		InboxFile f = new InboxFile();
		f.archive = archive;
		f.name = name;
		f.user = user;
		f.file = putFile(bytes);
		f.pages = pageCount(bytes);
		data.inbox.put(archive + "/" + name, f);
		return f;
	}

	// ---------------------------------------------------------------- files and PDF

	public String putFile(byte[] bytes) throws EcoDMSException {
		String name = UUID.randomUUID() + ".bin";
		try {
			Files.write(file(name).toPath(), bytes);
		} catch (IOException e) {
			throw new EcoDMSException("Die Datei kann nicht gespeichert werden: " + e.getMessage(), e);
		}
		return name;
	}

	public File file(String name) {
		return new File(new File(dir, "files"), name);
	}

	public static byte[] read(File f) throws EcoDMSException {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new EcoDMSException("Die Datei kann nicht gelesen werden: " + e.getMessage(), e);
		}
	}

	public static byte[] read(InputStream in) throws EcoDMSException {
		try {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new EcoDMSException("Die Datei kann nicht gelesen werden: " + e.getMessage(), e);
		}
	}

	/** A fresh copy in its own temporary folder, so its name stays the given one. */
	public static File tempCopy(File src, String name) throws EcoDMSException {
		try {
			Path d = Files.createTempDirectory("ecodms-");
			d.toFile().deleteOnExit();
			Path t = d.resolve(baseName(name));
			Files.copy(src.toPath(), t);
			return t.toFile();
		} catch (IOException e) {
			throw new EcoDMSException("Die Datei kann nicht bereitgestellt werden: " + e.getMessage(), e);
		}
	}

	public static String baseName(String name) {
		String n = name == null ? "" : new File(name.replace('\\', '/')).getName();
		return n.isEmpty() ? "Dokument" : n;
	}

	public static int pageCount(byte[] bytes) {
		try (PDDocument d = PDDocument.load(bytes)) {
			return d.getNumberOfPages();
		} catch (IOException e) {
			return 1;
		}
	}

	public static boolean isPdf(byte[] bytes) {
		try (PDDocument d = PDDocument.load(bytes)) {
			return d.getNumberOfPages() > 0;
		} catch (IOException e) {
			return false;
		}
	}

	/** Text for the full-text search: PDF text, or the bytes of a .txt file. */
	public static String text(byte[] bytes, String fileName) {
		try (PDDocument d = PDDocument.load(bytes)) {
			return new PDFTextStripper().getText(d);
		} catch (IOException e) {
			return fileName.toLowerCase().endsWith(".txt") ? new String(bytes, StandardCharsets.UTF_8) : "";
		}
	}

	/**
	 * PNG of a 0-based page: maxSize > 0 fits the longer side into maxSize pixels, otherwise
	 * scale is used (1 = 72 dpi). Images other than PDF count as one page. Null when the file
	 * has no such page or is neither PDF nor image.
	 */
	public static EcoThumbnail thumbnail(File f, int page, int maxSize, float scale) {
		try (PDDocument d = PDDocument.load(f)) {
			if (page < 0 || page >= d.getNumberOfPages()) {
				return null;
			}
			if (maxSize > 0) {
				PDRectangle box = d.getPage(page).getCropBox();
				scale = maxSize / Math.max(box.getWidth(), box.getHeight());
			}
			return new EcoThumbnail(png(new PDFRenderer(d).renderImage(page, scale)), d.getNumberOfPages());
		} catch (IOException notPdf) {
			// not a PDF, try an image below
		}
		try {
			BufferedImage img = ImageIO.read(f);
			if (img == null || page != 0) {
				return null;
			}
			float s = maxSize > 0 ? Math.min(1f, (float) maxSize / Math.max(img.getWidth(), img.getHeight())) : scale;
			BufferedImage out = new BufferedImage(Math.max(1, (int) (img.getWidth() * s)), Math.max(1, (int) (img.getHeight() * s)), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
			g.dispose();
			return new EcoThumbnail(png(out), 1);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A PDF with one page per '#'-part of text, one line per '/'-part; the first line is a title. */
	public static byte[] makePdf(String text) throws IOException {
		try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (String pageText : text.split("#")) {
				PDPage p = new PDPage(PDRectangle.A4);
				d.addPage(p);
				try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA_BOLD, 20);
					cs.setLeading(26);
					cs.newLineAtOffset(60, 760);
					boolean first = true;
					for (String line : pageText.split("/")) {
						cs.showText(line);
						cs.newLine();
						if (first) {
							cs.setFont(PDType1Font.HELVETICA, 13);
							first = false;
						}
					}
					cs.endText();
				}
			}
			d.save(out);
			return out.toByteArray();
		}
	}

	// ---------------------------------------------------------------- formats

	public static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	public static String timestamp(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static Date parseTimestamp(String s) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
	}

	/** Removes the four separator characters, which no stored value may contain. */
	public static String clean(String v) {
		if (v == null) {
			return "";
		}
		return v.replace(BOM, "").replace(RC, "").replace(EcoHelper.getObjectReplacementCharacter(), "").replace(EcoHelper.getByteOrderSwapped(), "");
	}

	// ---------------------------------------------------------------- seed

	private void seed() throws IOException, ParseException, EcoDMSException {
		Map<String, Doc> docs = new HashMap<>();
		Map<String, Classify> cls = new HashMap<>();
		InputStream res = EcoStore.class.getResourceAsStream("ecostore-seed.txt");
		if (res == null) {
			throw new IOException("ecostore-seed.txt fehlt");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(res, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] p = line.split("\\|", -1);
				switch (p[0]) {
				case "archive":
					data.archives.put(p[1], p[2]);
					break;
				case "role":
					Role role = new Role();
					role.id = p[1];
					role.name = p[2];
					role.number = data.roles.size() + 1;
					data.roles.put(role.id, role);
					break;
				case "user":
					User u = new User();
					u.login = p[1];
					u.name = p[2];
					setPassword(u, p[3]);
					u.roles.addAll(Arrays.asList(p[4].split(",")));
					u.number = data.users.size() + 1;
					u.expired = p[5].contains("expired");
					u.mfa = p[5].startsWith("mfa=") ? p[5].substring(4) : null;
					data.users.put(u.login, u);
					break;
				case "field":
					Field f = new Field();
					f.label = p[1];
					f.id = p[2];
					f.type = p.length > 3 ? p[3] : "";
					if (p.length > 4) {
						f.combo.addAll(Arrays.asList(p[4].split(",")));
					}
					data.fields.add(f);
					break;
				case "folder":
					data.folders.put(p[1], p[2]);
					break;
				case "status":
					data.statuses.put(p[1], p[2]);
					break;
				case "doctype":
					data.doctypes.put(p[1], p[2]);
					break;
				case "doctypefield":
					data.doctypeFields.computeIfAbsent(p[1], k -> new LinkedHashMap<>())
							.put(p[2], new EcoDMSFieldOptions(Boolean.parseBoolean(p[3]), Boolean.parseBoolean(p[4]), Integer.parseInt(p[5])));
					break;
				case "setting":
					data.settings.put(p[1] + "/" + p[2], p[3]);
					break;
				case "document":
					Doc d = newDoc(p[2], p[4], parseTimestamp(p[5]));
					addVersion(d, p[4], d.created, p[3], makePdf(p[6]));
					docs.put(p[1], d);
					break;
				case "classify":
					Doc cd = docs.get(p[1]);
					Classify c = newClassify(cd, cd.creator);
					c.changedAt = cd.created;
					c.rights.clear();
					for (String kv : p[2].split(";")) {
						c.values.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
					}
					for (String rr : p[3].split(",")) {
						c.rights.put(rr.substring(0, rr.indexOf(':')), rr.substring(rr.indexOf(':') + 1));
					}
					c.trash = p.length > 4 && "trash".equals(p[4]);
					cls.put(p[1], c);
					break;
				case "version":
					addVersion(docs.get(p[1]), p[2], parseTimestamp(p[3]), p[4], makePdf(p[5]));
					break;
				case "note":
					addNote(cls.get(p[1]).id, p[2], parseTimestamp(p[3]), p[4]);
					break;
				case "share":
					Share sh = new Share();
					sh.id = p[1];
					sh.archive = p[2];
					for (String key : p[3].split(",")) {
						sh.docIds.add(String.valueOf(docs.get(key).id));
						sh.classifyIds.add(String.valueOf(cls.get(key).id));
					}
					sh.hash = p[4].isEmpty() ? "" : shareHash(p[4]);
					sh.creator = "admin";
					sh.created = new Date();
					data.shares.put(sh.id, sh);
					break;
				case "job":
					Job j = new Job();
					j.id = next("job");
					j.type = p[1];
					j.classifyId = cls.get(p[2]).id;
					j.docId = cls.get(p[2]).docId;
					j.archive = cls.get(p[2]).archive;
					j.task = p[3];
					j.user = p[4];
					data.jobs.put(j.id, j);
					break;
				case "inbox":
					addInbox(p[1], p[2], p[3], makePdf(p[4]));
					break;
				case "search":
					Search s = new Search();
					s.id = next("search");
					s.name = p[1];
					s.entries = p[2].replace("~", RC).replace("^", EcoHelper.getObjectReplacementCharacter());
					s.roles.addAll(Arrays.asList(p[3].split(",")));
					data.searches.put(s.id, s);
					break;
				default:
					throw new IOException("Unbekannte Zeile im Seed: " + line);
				}
			}
		}
	}
}
