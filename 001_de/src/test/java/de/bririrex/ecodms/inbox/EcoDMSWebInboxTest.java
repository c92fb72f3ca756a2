/*
 * Tests the inbox page through WicketTester as signed-in users. Helpers put freshly made PDFs into
 * the inbox through the session's client and find a file's overview item by name. They also replay
 * the mouse and checkbox Ajax calls a browser would send and run download and timer behaviours by
 * hand. Each test signs in, adds its own files, drives links and forms by component path, and
 * checks both the client's file list and what the page shows. The lock test starts a second
 * application on the same archive and switches the Wicket thread context between the two testers.
 */
package de.bririrex.ecodms.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketApplication;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.ecodms.web.main.EcoDMSWebMain;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.behavior.EcoMDCLongClickBehavior;
import de.bririrex.web.components.EcoMDCTableRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ThreadContext;
import org.apache.wicket.ajax.AbstractAjaxTimerBehavior;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.behavior.AbstractAjaxBehavior;
import org.apache.wicket.extensions.ajax.markup.html.AjaxLazyLoadPanelTester;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The inbox page: overview, selection, delete, download, upload, and the editor with its page tools,
 * lock and classification. All tests share one store, so each works on files it puts in itself.
 */
public class EcoDMSWebInboxTest extends EcoDMSWicketTestBase {

	/**
	 * Component paths follow the page's component hierarchy, so renaming a wicket:id there breaks
	 * every test that uses the path.
	 */
	private static final String ROWS = "ecodms-inbox-left-panel:rows:eco-inbox-li-overview";
	private static final String CP = "ecodms-inbox-edit-panel:ecodms-inbox-classify-panel:eco-inbox-classify-panel";
	private static final String THUMBS = "ecoBottomMenuContainer:eco-inbox-thumbs:eco-inbox-thumb-container:eco-inbox-thumb";
	/**
	 * Suffix of the yes button inside a dialog, appended to the dialog's own path.
	 */
	private static final String YES = ":mdc-dialog-aside:my-mdc-dialog-surface:dialogButton:yes";
	private static final String UPLOAD = "eco-upload-dialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText";

	private void openInbox(String user) {
		signIn(user, user);
		tester.clickLink("eco-inbox-button", true);
		tester.assertRenderedPage(EcoDMSWebInbox.class);
	}

	/**
	 * Builds a PDF of blank pages in memory with PDFBox, so page counts in the tests are known
	 * exactly.
	 */
	private static byte[] pdf(int pages) throws Exception {
		try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (int i = 0; i < pages; i++) {
				d.addPage(new PDPage());
			}
			d.save(out);
			return out.toByteArray();
		}
	}

	/** Puts new PDFs into the inbox as the signed-in user and shows them by a refresh. */
	private List<String> addFiles(int... pages) throws Exception {
		List<String> names = new ArrayList<>();
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			for (int p : pages) {
				// A random UUID name keeps each file apart from those of other tests in the shared
				// store. The name returned by addNewFile is what the tests look for later.
				names.add(client.getPreviewClient().addNewFile(UUID.randomUUID() + ".pdf", new ByteArrayInputStream(pdf(p))));
			}
		}
		// The page does not pick up new files by itself; only the refresh link reloads the
		// overview.
		tester.clickLink("ecodms-inbox-refresh", true);
		return names;
	}

	private List<String> inboxFiles() throws Exception {
		// Each helper takes a connection from the session and closes it again through
		// try-with-resources.
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			return client.getPreviewClient().getFileNames();
		}
	}

	private File inboxFile(String name) throws Exception {
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			return new File(client.getPreviewClient().getFile(name));
		}
	}

	@SuppressWarnings("unchecked")
	private Item<EcoDMSWebInboxOverviewPanel.Thumbnail> item(String file) {
		// Walks the repeater's items and matches on the Thumbnail file name. Throws AssertionError
		// when the file is not on the last rendered page.
		for (Component c : (MarkupContainer) tester.getComponentFromLastRenderedPage(ROWS)) {
			if (((Item<EcoDMSWebInboxOverviewPanel.Thumbnail>) c).getModelObject().getFileName().equals(file)) {
				return (Item<EcoDMSWebInboxOverviewPanel.Thumbnail>) c;
			}
		}
		throw new AssertionError(file + " is not shown");
	}

	private List<String> shownFiles() {
		List<String> names = new ArrayList<>();
		for (Component c : (MarkupContainer) tester.getComponentFromLastRenderedPage(ROWS)) {
			names.add(((EcoDMSWebInboxOverviewPanel.Thumbnail) c.getDefaultModelObject()).getFileName());
		}
		return names;
	}

	/** Mouse actions on a thumbnail as the browser sends them ("down", "up"). */
	private void press(String file, String... actions) {
		Component img = item(file).get("eco-inbox-img-overview-lazy");
		for (String action : actions) {
			// Each action is posted as the action parameter and the long-click behaviour runs once
			// per action, so down then up makes a normal click.
			tester.getRequest().getPostParameters().setParameterValue("action", action);
			tester.executeBehavior(img.getBehaviors(EcoMDCLongClickBehavior.class).get(0));
		}
	}

	private void tick(String file) {
		FormComponent<?> box = (FormComponent<?>) item(file).get("eco-inbox-img-checkbox:checkbox");
		// Posts true under the checkbox's input name and runs its Ajax behaviour, as ticking the
		// box in a browser would.
		tester.getRequest().getPostParameters().setParameterValue(box.getInputName(), "true");
		tester.executeBehavior(box.getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
	}

	private void assertVisible(String path, boolean visible) {
		// Uses isVisibleInHierarchy, so a component counts as hidden when any parent is hidden.
		assertEquals(path, visible, tester.getLastRenderedPage().get(path).isVisibleInHierarchy());
	}

	/** Runs the newest download behaviour of a component and returns the bytes sent. */
	private byte[] download(String path) {
		List<EcoMDCDownloadBehavior> b = tester.getLastRenderedPage().get(path).getBehaviors(EcoMDCDownloadBehavior.class);
		// Behaviours are listed in the order they were added, so the last one is the newest.
		tester.executeBehavior(b.get(b.size() - 1));
		return tester.getLastResponse().getBinaryContent();
	}

	private String disposition() {
		return tester.getLastResponse().getHeader("Content-Disposition");
	}

	@Test
	public void overviewShowsThumbnailPageCountAndTotal() throws Exception {
		openInbox("admin");
		String file = addFiles(3).get(0);
		// The total counts every inbox file in the shared store, not only this test's, so it is
		// compared with the client's list.
		tester.assertLabel("ecodms-inbox-total", "INBOX (" + inboxFiles().size() + ")");
		assertEquals(inboxFiles(), shownFiles());
		assertEquals("3", item(file).get("eco-inbox-img-pagecount").getDefaultModelObjectAsString());
		// Thumbnails load lazily; the panel has to run before its image component exists to be
		// called.
		AjaxLazyLoadPanelTester.executeAjaxLazyLoadPanel(tester);
		// Calling the image listener returns the rendered thumbnail. PNG content of more than 100
		// bytes shows a real picture was drawn.
		tester.executeListener(item(file).get("eco-inbox-img-overview-lazy:content:eco-inbox-img-overview"));
		assertEquals("image/png", tester.getLastResponse().getContentType());
		assertTrue(tester.getLastResponse().getBinaryContent().length > 100);
	}

	@Test
	public void refreshShowsNewFilesAndBackLeadsToMainPage() throws Exception {
		openInbox("admin");
		int before = shownFiles().size();
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			client.getPreviewClient().addNewFile("neu.pdf", new ByteArrayInputStream(pdf(1)));
		}
		// Without a refresh, the list keeps its old length.
		assertEquals(before, shownFiles().size());
		tester.clickLink("ecodms-inbox-refresh", true);
		assertEquals(before + 1, shownFiles().size());
		tester.assertLabel("ecodms-inbox-total", "INBOX (" + (before + 1) + ")");
		tester.clickLink("ecodms-inbox-back", true);
		tester.assertRenderedPage(EcoDMSWebMain.class);
	}

	@Test
	public void selectionModeByIconByLongPressAndByCheckbox() throws Exception {
		openInbox("admin");
		List<String> files = addFiles(1, 1);
		// the page shown again (a browser reload) still counts the thumbnails it reuses
		tester.startPage(tester.getLastRenderedPage());
		tester.clickLink("ecodms-inbox-multiselect", true);
		tester.assertLabel("ecodms-inbox-selection-count", "0");
		assertVisible("ecodms-inbox-clear-selection", true);
		assertVisible("ecodms-inbox-actions", false);
		// In selection mode the delete icon of each file is not allowed; it comes back after the
		// selection is cleared.
		assertFalse(item(files.get(0)).get("eco-inbox-img-cancel").isVisibilityAllowed());
		// in selection mode a click ticks instead of opening the file
		press(files.get(0), "down", "up");
		tester.assertLabel("ecodms-inbox-selection-count", "1");
		assertVisible("ecodms-inbox-actions", true);
		tick(files.get(1));
		tester.assertLabel("ecodms-inbox-selection-count", "2");
		tester.clickLink("ecodms-inbox-clear-selection", true);
		assertVisible("ecodms-inbox-selection-count", false);
		assertVisible("ecodms-inbox-actions", false);
		assertFalse(item(files.get(0)).getModelObject().getChecked().booleanValue());
		assertTrue(item(files.get(0)).get("eco-inbox-img-cancel").isVisibilityAllowed());
		// a long press ticks the file and starts selection mode; its release opens nothing
		press(files.get(1), "down");
		Component img = item(files.get(1)).get("eco-inbox-img-overview-lazy");
		// The long press is the image's timer behaviour. Running it between down and up stands for
		// holding the button down.
		tester.executeBehavior(img.getBehaviors(AbstractAjaxTimerBehavior.class).get(0));
		press(files.get(1), "up");
		tester.assertLabel("ecodms-inbox-selection-count", "1");
		assertTrue(item(files.get(1)).getModelObject().getChecked().booleanValue());
		// The edit panel stays hidden, because the release after a long press opens nothing.
		assertVisible("ecodms-inbox-edit-panel", false);
	}

	@Test
	public void deletingOneFileAsksFirst() throws Exception {
		openInbox("admin");
		String file = addFiles(2).get(0);
		// The cancel link's path is taken from the found item, since repeater items are addressed
		// by position, not by file name.
		tester.clickLink(item(file).get("eco-inbox-img-cancel").getPageRelativePath(), true);
		tester.assertComponent("ecodms-inbox-left-panel:eco-overview-yesNoDialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText", EcoDMSWebInboxDeletePanel.class);
		// Nothing is deleted until the dialog's yes button is clicked.
		assertTrue(inboxFiles().contains(file));
		tester.clickLink("ecodms-inbox-left-panel:eco-overview-yesNoDialog" + YES, true);
		assertFalse(inboxFiles().contains(file));
		assertFalse(shownFiles().contains(file));
	}

	@Test
	public void deletingTheSelectedFiles() throws Exception {
		openInbox("admin");
		List<String> files = addFiles(1, 2, 1);
		tester.clickLink("ecodms-inbox-multiselect", true);
		tick(files.get(0));
		tick(files.get(2));
		tester.clickLink("ecodms-inbox-actions:ecodms-inbox-mass-delete", true);
		// assertContains takes a regular expression, hence the escaped brackets and question mark.
		tester.assertContains("Do you really want to delete 2 document\\(s\\)\\?");
		tester.clickLink("eco-inbox-yesNoDialog" + YES, true);
		assertFalse(inboxFiles().contains(files.get(0)));
		assertTrue(inboxFiles().contains(files.get(1)));
		assertFalse(inboxFiles().contains(files.get(2)));
		assertEquals(inboxFiles(), shownFiles());
		// After the mass delete, selection mode ends and the actions are hidden again.
		assertVisible("ecodms-inbox-actions", false);
	}

	/** Clicks the mass download and polls its progress until the file is offered. */
	private byte[] massDownload() throws Exception {
		tester.clickLink("ecodms-inbox-actions:ecodms-inbox-mass-download", true);
		Component progress = tester.getLastRenderedPage().get("ecodms-inbox-actions:download-progress-container:download-progress");
		List<AbstractAjaxTimerBehavior> timers = progress.getBehaviors(AbstractAjaxTimerBehavior.class);
		AbstractAjaxBehavior timer = timers.get(timers.size() - 1);
		// Polls up to 100 times, 50 ms apart, and stops as soon as the response carries antiCache.
		// The button's newest download behaviour then serves the file.
		for (int i = 0; i < 100 && !tester.getLastResponseAsString().contains("antiCache"); i++) {
			Thread.sleep(50);
			tester.executeBehavior(timer);
		}
		return download("ecodms-inbox-actions:ecodms-inbox-mass-download");
	}

	@Test
	public void downloadingTheSelectionAsZipOrAsTheSingleFile() throws Exception {
		openInbox("admin");
		List<String> files = addFiles(1, 2);
		tester.clickLink("ecodms-inbox-multiselect", true);
		tick(files.get(0));
		tick(files.get(1));
		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(massDownload()))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				entries.add(e.getName());
			}
		}
		// Zip entries carry the inbox file names, in the order the files were added.
		assertEquals(files, entries);
		assertTrue(disposition(), disposition().contains(".zip"));
		tester.clickLink("ecodms-inbox-clear-selection", true);
		tester.clickLink("ecodms-inbox-multiselect", true);
		tick(files.get(1));
		// With one file ticked, the download is that PDF itself, named after the file, not a zip.
		byte[] single = massDownload();
		assertTrue(disposition(), disposition().contains(files.get(1)));
		try (PDDocument d = PDDocument.load(single)) {
			assertEquals(2, d.getNumberOfPages());
		}
	}

	/** Sends files to the upload field as the page script does, then confirms the upload. */
	private void upload(String... names) throws Exception {
		tester.clickLink("eco-inbox-upload", true);
		Component fu = tester.getLastRenderedPage().get(UPLOAD + ":fileupload");
		AbstractDefaultAjaxBehavior callback = null;
		for (AbstractDefaultAjaxBehavior b : fu.getBehaviors(AbstractDefaultAjaxBehavior.class)) {
			// Picks the Ajax behaviour whose direct superclass is AbstractDefaultAjaxBehavior,
			// which sets the upload callback apart from the other behaviours on the field. If
			// several match, the last one wins.
			if (b.getClass().getSuperclass() == AbstractDefaultAjaxBehavior.class) {
				callback = b;
			}
		}
		// A multipart request is needed so the added files travel as uploads.
		tester.getRequest().setUseMultiPartContentType(true);
		for (String name : names) {
			// Each file gets its own temporary folder under target, so it keeps exactly the given
			// name.
			org.apache.wicket.util.file.File f = new org.apache.wicket.util.file.File(Files.createTempDirectory(new File("target").toPath(), "up").toFile(), name);
			Files.write(f.toPath(), name.endsWith(".pdf") ? pdf(2) : "kein PDF".getBytes());
			tester.getRequest().addFile(name, f, name.endsWith(".pdf") ? "application/pdf" : "text/plain");
		}
		// The callback runs twice: first with the files attached, then with cmd=success. After
		// that, the dialog's upload link takes the files into the inbox.
		tester.executeBehavior(callback);
		tester.getRequest().setParameter("cmd", "success");
		tester.executeBehavior(callback);
		tester.clickLink(UPLOAD + ":fileupload_upload", true);
	}

	@Test
	public void uploadingPdfsAndRefusingOtherTypes() throws Exception {
		openInbox("admin");
		int before = inboxFiles().size();
		// the page script lets only the PDF type through
		tester.assertContains("\\['application/pdf'\\]");
		upload("Brief.pdf", "Rechnung.pdf");
		assertTrue(inboxFiles().containsAll(Arrays.asList("Brief.pdf", "Rechnung.pdf")));
		assertEquals(inboxFiles(), shownFiles());
		tester.assertLabel("ecodms-inbox-total", "INBOX (" + (before + 2) + ")");
		// a file of another type that gets past the script is refused by the archive
		upload("Notiz.txt");
		assertEquals(before + 2, inboxFiles().size());
		assertFalse(inboxFiles().contains("Notiz.txt"));
		// The refusal reaches the user as a browser alert in the Ajax answer.
		tester.assertContains("alert\\('Upload failed'\\);");
	}

	private void open(String file) {
		press(file, "down", "up");
		assertVisible("ecodms-inbox-edit-panel", true);
	}

	private int stripSize() {
		// Number of page thumbnails in the editor strip, one per PDF page.
		return ((MarkupContainer) tester.getComponentFromLastRenderedPage(THUMBS)).size();
	}

	private GenericWebApplicationContext secondContext;

	/** A second browser session: its own application instance on the same archive. */
	private WicketTester secondSession() {
		// A different application name keeps the second application apart from the first within
		// the same JVM.
		EcoDMSWicketApplication application = new EcoDMSWicketApplication() {
			@Override
			protected String getApplicationName() {
				return "ecoDMSWeb2";
			}
		};
		MockServletContext servletContext = new MockServletContext(application, null);
		// Kept in a field so the finally block of the lock test can close it.
		GenericWebApplicationContext context = secondContext = new GenericWebApplicationContext(servletContext);
		// Loads the real applicationContext.xml, so the second session works on the same archive
		// as the first.
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:applicationContext.xml");
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		servletContext.setAttribute("ecoWORKZAPIUUID", UUID.randomUUID().toString());
		return new WicketTester(application, servletContext);
	}

	private static void use(WicketTester t) {
		// Wicket looks up the application, session and request cycle from the thread. Switching
		// testers without rebinding all three would run calls in the other user's session.
		ThreadContext.setApplication(t.getApplication());
		ThreadContext.setSession(t.getSession());
		ThreadContext.setRequestCycle(t.getRequestCycle());
	}

	@Test
	public void openingAFileShowsPagesAndFormAndLocksItForOthers() throws Exception {
		openInbox("admin");
		String file = addFiles(3).get(0);
		open(file);
		assertVisible("ecodms-inbox-left-panel", false);
		// The lock frame stays hidden for the user who opened the file first.
		assertVisible("lockframe", false);
		assertEquals(3, stripSize());
		assertVisible(CP + ":eco-info-data-form:eco-info-data-parent:eco-save-button", true);
		WicketTester admin = tester;
		WicketTester bert = secondSession();
		try {
			// The tester field is swapped so the helpers, which all use it, act for the second
			// user.
			tester = bert;
			openInbox("bert");
			open(file);
			assertVisible("lockframe", true);
			// The lock text names the full name of the user holding the lock from the first
			// session.
			tester.assertLabel("lockframe:locktext", "This document is currently being edited by Anna Admin.");
			// saving the locked file is refused, and the user is told
			classify("Von Bert", "");
			assertTrue(inboxFiles().contains(file));
			tester.assertContains("alert\\('.*gesperrt");
			// nor can the second user delete it from the overview
			tester.clickLink("ecodms-inbox-back", true);
			assertVisible("lockframe", false);
			tester.clickLink(item(file).get("eco-inbox-img-cancel").getPageRelativePath(), true);
			tester.clickLink("ecodms-inbox-left-panel:eco-overview-yesNoDialog" + YES, true);
			// Confirming the delete leaves the locked file in the inbox.
			assertTrue(inboxFiles().contains(file));
			// the lock goes when its holder returns to the overview
			use(admin);
			// The first tester is made current before its click and the second again after, so
			// each request runs in its own session.
			admin.clickLink("ecodms-inbox-back", true);
			use(bert);
			open(file);
			assertVisible("lockframe", false);
		} finally {
			// Destroys the second tester, closes its Spring context and restores the first tester
			// and thread context. Later tests and tearDown then see the first session, even after
			// a failed assertion.
			bert.destroy();
			secondContext.close();
			tester = admin;
			use(admin);
		}
	}

	/** The file shown in the editor, as its page strip names it. */
	private String editorFile() {
		// Reads the file name from the first page item of the strip.
		Item<?> first = (Item<?>) ((MarkupContainer) tester.getComponentFromLastRenderedPage(THUMBS)).iterator().next();
		return ((EcoDMSWebInboxThumbPanel.PageThumbnail) first.getModelObject()).getFilename();
	}

	private int pages(String file) throws Exception {
		try (PDDocument d = PDDocument.load(inboxFile(file))) {
			return d.getNumberOfPages();
		}
	}

	@Test
	public void rotatingAndDeletingPagesChangeTheFileAndItsStrip() throws Exception {
		openInbox("admin");
		List<String> files = addFiles(3, 1);
		open(files.get(0));
		// Strip items start at 1, so item 2 is the second page. Afterwards, page index 0 still has
		// rotation 0 and page index 1 is turned 90 degrees.
		tester.clickLink(THUMBS + ":2:eco-inbox-rotate-right", true);
		try (PDDocument d = PDDocument.load(inboxFile(files.get(0)))) {
			assertEquals(0, d.getPage(0).getRotation());
			assertEquals(90, d.getPage(1).getRotation());
		}
		// Only the rotated item is sent in the Ajax answer.
		tester.assertComponentOnAjaxResponse(THUMBS + ":2");
		// Deleting item 1, the first page, leaves items 2 and 3, labelled pages 1 and 2. The
		// former second page is now first and keeps its 90-degree turn.
		tester.clickLink(THUMBS + ":1:eco-inbox-delete-page", true);
		assertEquals(2, pages(files.get(0)));
		assertEquals(2, stripSize());
		tester.assertLabel(THUMBS + ":2:eco-inbox-thumb-page", "1");
		tester.assertLabel(THUMBS + ":3:eco-inbox-thumb-page", "2");
		try (PDDocument d = PDDocument.load(inboxFile(files.get(0)))) {
			assertEquals(90, d.getPage(0).getRotation());
		}
		// the only page of a file cannot be deleted
		tester.clickLink("ecodms-inbox-back", true);
		open(files.get(1));
		assertEquals(1, stripSize());
		Item<?> only = (Item<?>) ((MarkupContainer) tester.getComponentFromLastRenderedPage(THUMBS)).iterator().next();
		// With one page left, its delete tool is hidden.
		assertFalse(only.get("eco-inbox-delete-page").isVisibleInHierarchy());
	}

	/**
	 * Path prefix of the classification fields. List items 2 and 12 are the remark and Kunde
	 * fields that the archived row reads back as getValue(2) and getValue(12).
	 */
	private static final String FIELDS = "eco-info-data-parent:eco-info-data:eco-info-data-list:";

	private void classify(String bemerkung, String kunde) {
		FormTester form = tester.newFormTester(CP + ":eco-info-data-form");
		form.setValue(FIELDS + "2:eco-info-value", bemerkung);
		form.setValue(FIELDS + "12:eco-info-value", kunde);
		// Saving is an Ajax click on the save button, which submits the values set above.
		tester.executeAjaxEvent(CP + ":eco-info-data-form:eco-info-data-parent:eco-save-button", "click");
	}

	@Test
	public void classifyingMovesTheFileIntoTheArchiveAndOpensTheNext() throws Exception {
		openInbox("admin");
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			// Unlocks and deletes every inbox file first, so the counts and the empty overview
			// below depend only on this test's two files.
			for (String f : client.getPreviewClient().getFileNames()) {
				client.getPreviewClient().unlockFile(f, true);
				client.getPreviewClient().deleteFile(f);
			}
		}
		List<String> files = addFiles(2, 1);
		open(files.get(0));
		classify("Lieferung Posteingang", "Kunde Posteingang");
		// After saving, only the second file is left, and the editor moves straight to it.
		assertEquals(files.subList(1, 2), inboxFiles());
		tester.assertLabel("ecodms-inbox-total", "INBOX (1)");
		assertEquals(files.get(1), editorFile());
		// the last file classified leads back to the empty overview
		classify("Zweite Lieferung", "");
		assertTrue(inboxFiles().isEmpty());
		assertVisible("ecodms-inbox-edit-panel", false);
		// With no files left, the edit panel hides and the overview shows its empty notice.
		assertVisible("ecodms-inbox-left-panel:eco-inbox-empty", true);
		tester.clickLink("ecodms-inbox-back", true);
		tester.assertRenderedPage(EcoDMSWebMain.class);
		// On the main page, the archived document shows the Kunde value in column 12. The second
		// lookup only proves its row exists.
		assertEquals("Kunde Posteingang", archived("Lieferung Posteingang").getValue(12));
		archived("Zweite Lieferung");
	}

	/** The row of the main page's document list with this remark. */
	private EcoMDCTableRow archived(String bemerkung) {
		// Scans the main page's table rows for the remark in column 2, and throws AssertionError
		// when no row matches.
		for (Component row : (MarkupContainer) tester.getComponentFromLastRenderedPage("eco-doc-table-panel:rows:row")) {
			if (bemerkung.equals(((EcoMDCTableRow) row.getDefaultModelObject()).getValue(2))) {
				return (EcoMDCTableRow) row.getDefaultModelObject();
			}
		}
		throw new AssertionError(bemerkung + " is not on the main page");
	}

	@Test
	public void downloadingTheOpenFile() throws Exception {
		openInbox("admin");
		String file = addFiles(2).get(0);
		open(file);
		// The link prepares the download, and download(CP) runs the classify panel's newest
		// download behaviour to get the bytes.
		tester.clickLink(CP + ":eco-thumb-container:download", true);
		byte[] bytes = download(CP);
		assertTrue(disposition(), disposition().contains(file));
		try (PDDocument d = PDDocument.load(bytes)) {
			assertEquals(2, d.getNumberOfPages());
		}
	}
}
