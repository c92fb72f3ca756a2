/*
 * Exercises the document detail panel beside the list through the Wicket tester. open replays a
 * row click and then each page callback whose function the click response names, keeping the
 * response that renders the preview. Other helpers find a classification editor by its label, send
 * a value to every updating behaviour of a field, switch tabs, save, and follow a download
 * redirect. The tests cover field values and visibility by document type, preview tiles and zoom,
 * saving and listing edits, refused saves, a read-only user, rights moved by drop, notes with
 * paging, and versions and their upload. sendFiles is public and static so the list-page test can
 * reuse it.
 */
package de.bririrex.ecodms.web.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.web.components.EcoMDCDateTimePicker;
import de.bririrex.web.components.EcoMDCTableValue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

/**
 * The document detail beside the list: a row click opens it; classification, preview, rights,
 * notes, versions and the download of the open document.
 */
public class EcoDMSClassifyPanelTest extends EcoDMSWicketTestBase {

	/**
	 * Component paths are built by appending ids to these prefixes, which is why each prefix ends
	 * with a colon.
	 */
	private static final String PANEL = "eco-classify-panel:";
	private static final String PARENT = PANEL + "eco-info-data-form:eco-info-data-parent:";
	/** The one slot that the tabs fill (classification, notes, versions, rights). */
	private static final String SLOT = PARENT + "eco-info-data";
	private static final String INFO = SLOT + ":";

	/** The response that rendered the preview of the document opened last. */
	private String preview;

	/** A row click as the browser does it: the click, then the callbacks its script starts. */
	private String open(String docId) {
		// row looks the document up in the list as last rendered, so the document must be listed
		// there.
		tester.executeAjaxEvent(row(docId), "click");
		String click = tester.getLastResponseAsString();
		// Runs only the page's Ajax behaviours whose callback function appears in the click
		// response, as the browser's script would, in the order the page holds them.
		for (AbstractDefaultAjaxBehavior b : tester.getLastRenderedPage().getBehaviors(AbstractDefaultAjaxBehavior.class)) {
			if (click.contains(b.getCallbackFunction())) {
				tester.executeBehavior(b);
				if (tester.getLastResponseAsString().contains("eco-thumb-image-res")) {
					preview = tester.getLastResponseAsString();
				}
			}
		}
		// The click response is returned because it holds the tile URL of the loading image shown
		// before the preview.
		return click;
	}

	/** The editor of the classification field with that label. */
	private String field(String label) {
		// Each list item's model is an EcoMDCTableValue whose name is the field label; the editor
		// is the child eco-info-value of the matching item.
		for (Component item : (MarkupContainer) tester.getComponentFromLastRenderedPage(INFO + "eco-info-data-list")) {
			if (((EcoMDCTableValue) item.getDefaultModelObject()).getName().equals(label)) {
				return item.getPageRelativePath() + ":eco-info-value";
			}
		}
		// A label that is not listed fails the test with its name instead of a
		// NullPointerException later.
		throw new AssertionError("no field " + label);
	}

	/** A changed value as the browser sends it: once to each change behaviour of the field. */
	private void change(String path, String value) {
		FormComponent<?> field = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		for (AjaxFormComponentUpdatingBehavior b : field.getBehaviors(AjaxFormComponentUpdatingBehavior.class)) {
			// Each tester request starts without the previous post parameters, so the value is set
			// again before every behaviour runs.
			tester.getRequest().getPostParameters().setParameterValue(field.getInputName(), value);
			tester.executeBehavior(b);
		}
	}

	private MarkupContainer row(String docId) {
		for (Component row : (MarkupContainer) tester.getComponentFromLastRenderedPage("eco-doc-table-panel:rows:row")) {
			// Rows are matched by the text of their docid label, not by their component id.
			if (((MarkupContainer) row).get("docid").getDefaultModelObjectAsString().equals(docId)) {
				return (MarkupContainer) row;
			}
		}
		throw new AssertionError("document " + docId + " not listed");
	}

	/** The label of the row of a document in the list, e.g. "status". */
	private String listed(String docId, String column) {
		return row(docId).get(column).getDefaultModelObjectAsString();
	}

	/** Follows the download that the last response starts by setting window.location. */
	private String download() {
		// Captures the relative URL after ./ inside the single-quoted href assignment of the last
		// response.
		Matcher m = Pattern.compile("window\\.location\\.href='\\./([^']*)'").matcher(tester.getLastResponseAsString());
		assertTrue("download started", m.find());
		// Requesting the captured URL returns the file; its Content-Disposition header is returned
		// so callers can check the filename.
		tester.executeUrl(m.group(1));
		return tester.getLastResponse().getHeader("Content-Disposition");
	}

	private void tab(String id) {
		// The true argument makes the tester click the link through Ajax.
		tester.clickLink(PANEL + "eco-thumb-container:" + id, true);
	}

	private void save() {
		tester.executeAjaxEvent(PARENT + "eco-save-button", "click");
	}

	/** Sends a file to the dialog's upload field as its script does, then reports success. */
	public static void sendFiles(WicketTester tester, Component upload, String... names) throws Exception {
		// The first Ajax behaviour of the upload component is its callback; it is run once with
		// the files and once more with cmd=success, the two steps the upload script performs.
		AbstractDefaultAjaxBehavior callback = upload.getBehaviors(AbstractDefaultAjaxBehavior.class).get(0);
		tester.getRequest().setUseMultiPartContentType(true);
		for (String name : names) {
			// Each file is written as a one-page PDF into its own new temporary directory under
			// target, so the given name never collides with an earlier file.
			org.apache.wicket.util.file.File f = new org.apache.wicket.util.file.File(Files.createTempDirectory(Paths.get("target"), "up").toFile(), name);
			try (PDDocument d = new PDDocument()) {
				d.addPage(new PDPage());
				d.save(f);
			}
			// Each file is posted as multipart content under a parameter named after the file
			// itself.
			tester.getRequest().addFile(name, f, "application/pdf");
		}
		tester.executeBehavior(callback);
		tester.getRequest().setParameter("cmd", "success");
		tester.executeBehavior(callback);
	}

	/** Fetches the tile of the given page that the last response's viewer script names. */
	private byte[] tile(String response, int page) {
		// The page number must be followed directly by the closing quote, so page=1 does not match
		// a URL ending in page=10.
		Matcher m = Pattern.compile("url:\"\\./(wicket/resource/[^\"]*&page=" + page + ")\"").matcher(response);
		assertTrue("tile url of page " + page, m.find());
		tester.executeUrl(m.group(1));
		return tester.getLastResponse().getBinaryContent();
	}

	private static boolean isPng(byte[] data) {
		// Compares the first four bytes with the start of the PNG signature, 0x89 followed by P, N
		// and G; the length check requires more than the eight signature bytes.
		return data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
	}

	@Test
	public void rowOpensValuesAndPreviewWithLoadingImageFirst() {
		signIn("admin", "admin");
		String click = open("2");
		assertEquals("Wartung Heizung", tester.getComponentFromLastRenderedPage(field("Bemerkung")).getDefaultModelObjectAsString());
		// Kunde is a mandatory field of document 2, which the refused save below relies on.
		assertTrue(((FormComponent<?>) tester.getComponentFromLastRenderedPage(field("Kunde"))).isRequired());
		// the document type "Vertrag" hides the number field "Betrag"
		tester.assertInvisible(field("Betrag"));
		assertTrue("loading placeholder (SVG) is served as PNG", isPng(tile(click, 0)));
		// The preview response names a tile URL for page 1, so the document has at least two
		// pages.
		assertTrue(preview.contains("&page=1\""));
		assertTrue(isPng(tile(preview, 0)));
	}

	@Test
	public void previewPagesAndDoubleClickEnlargesAndRestores() {
		signIn("admin", "admin");
		open("2");
		// get(1) takes the second Ajax behaviour of the zoom component, the one that receives the
		// viewer's actions.
		AbstractDefaultAjaxBehavior viewer = tester.getComponentFromLastRenderedPage(PANEL + "eco-thumb-container:eco-thumb-zoom")
				.getBehaviors(AbstractDefaultAjaxBehavior.class).get(1);
		byte[] first = tile(preview, 0);
		byte[] second = tile(preview, 1);
		assertTrue(isPng(second));
		// The two pages render to different bytes, so the viewer does not serve the same tile for
		// both.
		assertFalse(java.util.Arrays.equals(first, second));
		tester.getRequest().setParameter("action", "dbclick");
		tester.executeBehavior(viewer);
		assertTrue(tester.getLastResponseAsString().contains("addClass('eco-preview-expanded')"));
		// A second dbclick toggles back: the first response adds the expanded class and this one
		// removes it.
		tester.getRequest().setParameter("action", "dbclick");
		tester.executeBehavior(viewer);
		assertTrue(tester.getLastResponseAsString().contains("removeClass('eco-preview-expanded')"));
	}

	@Test
	public void editedTextDateFolderAndStatusAreSavedAndListed() {
		signIn("admin", "admin");
		open("1");
		change(field("Bemerkung"), "Büromaterial April");
		// Status value 2 is listed as Erledigt, as the assertion below expects.
		change(field("Status"), "2");
		EcoMDCDateTimePicker date = (EcoMDCDateTimePicker) tester.getComponentFromLastRenderedPage(field("Datum"));
		// The text is produced by the picker's own converter and locale so that it parses back;
		// GregorianCalendar months start at 0, so month 3 is April and the date is listed as
		// 2024-04-02.
		change(field("Datum"), date.getConverter(Date.class).convertToString(new GregorianCalendar(2024, 3, 2).getTime(), date.getLocale()));
		// Clicking the folder field opens the folder dialog; its tree is searched for Solar and
		// the first folder listed is clicked.
		tester.executeAjaxEvent(field("Ordner"), "click");
		String tree = PANEL + "folderDialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText:folderTree:";
		change(tree + "eco-folder-search", "Solar");
		tester.executeAjaxEvent(((MarkupContainer) tester.getComponentFromLastRenderedPage(tree + "folderListContainer:folderList")).iterator().next(), "click");
		save();
		assertEquals("Büromaterial April", listed("1", "info"));
		assertEquals("Erledigt", listed("1", "status"));
		assertEquals("Solar", listed("1", "folder"));
		assertEquals("2024-04-02", listed("1", "date"));
	}

	@Test
	public void emptyMandatoryFieldIsRefused() {
		signIn("admin", "admin");
		open("2");
		change(field("Bemerkung"), "nicht gespeichert");
		// Only the post parameter of Kunde is emptied, without running its behaviour, so the empty
		// value reaches the panel with the save's form submit.
		tester.getRequest().getPostParameters().setParameterValue(((FormComponent<?>) tester.getComponentFromLastRenderedPage(field("Kunde"))).getInputName(), "");
		save();
		assertTrue(tester.getLastResponseAsString().contains("mdc-text-field--invalid"));
		assertFalse(((FormComponent<?>) tester.getComponentFromLastRenderedPage(field("Kunde"))).isValid());
		// The refused save leaves the stored value, so the list still shows the old remark.
		assertEquals("Wartung Heizung", listed("2", "info"));
	}

	@Test
	public void readOnlyDocumentOffersNoEditing() {
		signIn("lesen", "lesen");
		open("1");
		assertFalse(tester.getComponentFromLastRenderedPage(field("Bemerkung")).isEnabled());
		tab("rights");
		// isEnabledInHierarchy also counts disabled parents, so the check box is refused whether
		// it or one of its containers is disabled.
		assertFalse(tester.getComponentFromLastRenderedPage(INFO + "rightsMain:viewForAll:checkbox").isEnabledInHierarchy());
	}

	/** The roles the rights tab lists under read ("userListView") or write ("userListEdit"). */
	private List<String> roles(String list) {
		List<String> names = new ArrayList<>();
		for (Component role : (MarkupContainer) tester.getComponentFromLastRenderedPage(INFO + "rightsMain:" + list)) {
			names.add(((MarkupContainer) role).get("userLabel").getDefaultModelObjectAsString());
		}
		return names;
	}

	@Test
	public void changedReadAndWriteRightsAreSaved() {
		signIn("admin", "admin");
		open("3");
		tab("rights");
		// Each pair names the role to move and the drop target id; by the assertions below,
		// ecodropl2 ends in the read list and ecodropl1 in the write list.
		String[][] drops = { { "Vertrieb", "ecodropl2" }, { "Buchhaltung", "ecodropl1" } };
		for (String[] drop : drops) {
			for (Component role : (MarkupContainer) tester.getComponentFromLastRenderedPage(INFO + "rightsMain:userList")) {
				if (((MarkupContainer) role).get("userLabel").getDefaultModelObjectAsString().equals(drop[0])) {
					// The drop names its role by markup id, which is looked up from the role's
					// label in the unassigned list.
					tester.getRequest().setParameter("rights_id", role.getMarkupId());
				}
			}
			tester.getRequest().setParameter("rights_to", drop[1]);
			// The first Ajax behaviour of the tab slot receives the drop with the parameters
			// rights_id and rights_to.
			tester.executeBehavior(tester.getComponentFromLastRenderedPage(SLOT).getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
		}
		change(INFO + "rightsMain:editForAll:checkbox", "false");
		save();
		// Opening another document and then document 3 again reads the rights back after the save,
		// so the assertions test stored rights, not the panel's state.
		open("2");
		open("3");
		tab("rights");
		assertEquals(Arrays.asList("Vertrieb"), roles("userListView"));
		assertEquals(Arrays.asList("Buchhaltung"), roles("userListEdit"));
	}

	@Test
	public void openDocumentIsDownloaded() {
		signIn("admin", "admin");
		open("2");
		tab("download");
		assertTrue(download().contains("attachment; filename=\"Wartungsvertrag_Heizung_Nachtrag.pdf\""));
		assertTrue(new String(tester.getLastResponse().getBinaryContent(), 0, 5).equals("%PDF-"));
	}

	@Test
	public void notesAreAddedEditedPagedAndDeleted() {
		// a note of the 12 o'clock hour is shown with its hour
		Date noon = new GregorianCalendar(2024, 0, 10, 12, 35).getTime();
		// Every note in the store gets this date before sign-in, so the label can be compared with
		// a known value.
		EcoStore.get().data.notes.values().forEach(n -> n.date = noon);
		signIn("admin", "admin");
		open("2");
		tab("notice");
		// The expected text uses the JVM's default locale with medium date and time, the same
		// format the panel must use for the check to pass.
		tester.assertLabel(INFO + "noticeDate", DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(noon));
		String notes = INFO + "pageable:";
		tester.assertLabel(notes + "navigationForm:navigationlabel", "1 / 1");
		// Adding a note creates a second page, moves to it and shows the text Neue Notiz 2.
		tester.clickLink(notes + "add", true);
		tester.assertLabel(notes + "navigationForm:navigationlabel", "2 / 2");
		tester.assertLabel(notes + "pageable", "Neue Notiz 2");
		tester.getRequest().setParameter("data", "Rückruf erledigt");
		// The edited text reaches the panel as the parameter data through the first Ajax behaviour
		// of pageable; save then stores it.
		tester.executeBehavior(tester.getComponentFromLastRenderedPage(INFO + "pageable").getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
		tester.clickLink(notes + "save", true);
		tester.executeAjaxEvent(notes + "navigationForm:rewind", "click");
		tester.assertLabel(notes + "pageable", "Nachtrag zur Solarthermie eingescannt.");
		// Moving to another page re-renders the date label of the note now shown.
		tester.assertComponentOnAjaxResponse(INFO + "noticeDate");
		tester.executeAjaxEvent(notes + "navigationForm:forward", "click");
		tester.assertLabel(notes + "pageable", "Rückruf erledigt");
		// Deleting the current note leaves one page showing the remaining note.
		tester.clickLink(notes + "delete", true);
		tester.assertLabel(notes + "navigationForm:navigationlabel", "1 / 1");
		tester.assertLabel(notes + "pageable", "Nachtrag zur Solarthermie eingescannt.");
		// a note deleted elsewhere meanwhile is not saved, and the user is told
		tester.getRequest().setParameter("data", "Nachtrag geprüft");
		tester.executeBehavior(tester.getComponentFromLastRenderedPage(INFO + "pageable").getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
		// The note whose edit is pending is removed from the store before save, and put back
		// afterwards so the store keeps its notes.
		EcoStore.Note deleted = EcoStore.get().data.notes.values().stream().filter(n -> n.text.equals("Nachtrag zur Solarthermie eingescannt.")).findFirst().get();
		EcoStore.get().data.notes.remove(deleted.id);
		tester.clickLink(notes + "save", true);
		assertTrue(tester.getLastResponseAsString().contains("nicht gefunden"));
		EcoStore.get().data.notes.put(deleted.id, deleted);
	}

	@Test
	public void versionsAreListedAndAnOlderOneDownloaded() {
		signIn("admin", "admin");
		open("2");
		tab("versions");
		// Document 2 has two versions; row 0 of the list is the older file.
		assertEquals(2, ((MarkupContainer) tester.getComponentFromLastRenderedPage(INFO + "versions")).size());
		tester.clickLink(INFO + "versions:0:download", true);
		assertTrue(download().contains("filename=\"Wartungsvertrag_Heizung.pdf\""));
	}

	@Test
	public void uploadedVersionBecomesTheCurrentOne() throws Exception {
		signIn("admin", "admin");
		open("3");
		tab("versions");
		// The uploadVersion tab opens the upload dialog in which the new version is sent.
		tab("uploadVersion");
		String dialog = PANEL + "eco-upload-dialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText:";
		sendFiles(tester, tester.getComponentFromLastRenderedPage(dialog + "fileupload"), "Nachtrag2.pdf");
		tester.clickLink(dialog + "fileupload_upload", true);
		// After the upload the versions list of document 3 shows two entries.
		assertEquals(2, ((MarkupContainer) tester.getComponentFromLastRenderedPage(INFO + "versions")).size());
		tab("download");
		// The document's download now serves the uploaded file's name, so the new version is
		// current.
		assertTrue(download().contains("filename=\"Nachtrag2.pdf\""));
	}
}
