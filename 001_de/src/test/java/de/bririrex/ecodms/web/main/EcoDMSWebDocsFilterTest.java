/*
 * Drives the bulk actions of the list page through the Wicket tester. Rows are ticked by sending
 * true to each row check box's updating behaviour, and the filter bar then offers trash or
 * restore, download and clearing the selection. A download runs in the background: the download
 * link starts it, the progress timer is polled until the response sets window.location.href, and
 * that URL returns the file. Uploads reuse EcoDMSClassifyPanelTest.sendFiles, and the trash button
 * moves ticked rows into the trash in the normal view and restores them in the trash view.
 */
package de.bririrex.ecodms.web.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.web.classify.EcoDMSClassifyPanelTest;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.web.components.EcoMDCCheckBox;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/**
 * Uploading new documents from the list page and the actions on ticked rows: trash and restore,
 * download as one ZIP, clearing the selection.
 */
public class EcoDMSWebDocsFilterTest extends EcoDMSWicketTestBase {

	private static final String LIST = "eco-doc-table-panel:rows:row";
	private static final String BAR = "eco-docs-filter:";

	/**
	 * Returns the document ids of the listed rows in the order shown.
	 */
	private List<String> docIds() {
		List<String> ids = new ArrayList<>();
		for (Component row : (MarkupContainer) tester.getComponentFromLastRenderedPage(LIST)) {
			ids.add(((MarkupContainer) row).get("docid").getDefaultModelObjectAsString());
		}
		return ids;
	}

	/** Ticks the check box of each document's row as the browser reports it. */
	private void tick(String... docIds) {
		for (Component row : (MarkupContainer) tester.getComponentFromLastRenderedPage(LIST)) {
			// Rows are matched by their docid label; ids that are not listed are skipped without
			// failing.
			if (Arrays.asList(docIds).contains(((MarkupContainer) row).get("docid").getDefaultModelObjectAsString())) {
				FormComponent<?> cb = (FormComponent<?>) ((MarkupContainer) row).get("checkbox:checkbox");
				// The value is posted first, then the row check box's first updating behaviour
				// runs, the request the browser sends for a tick.
				tester.getRequest().getPostParameters().setParameterValue(cb.getInputName(), "true");
				tester.executeBehavior(cb.getBehaviors(AjaxFormComponentUpdatingBehavior.class).get(0));
			}
		}
	}

	private void trashButton() {
		// The same button moves ticked rows to the trash or restores them, depending on which view
		// is shown.
		tester.clickLink(BAR + "trash-button:eco-ajax-link", true);
	}

	/** Starts the download of the ticked rows, polls until the file is ready and fetches it. */
	private byte[] downloadTicked() throws InterruptedException {
		tester.clickLink(BAR + "eco-docs-filter-download", true);
		Component progress = tester.getComponentFromLastRenderedPage(BAR + "download-progress-container:download-progress");
		Matcher m = null;
		// Up to 40 polls of 100 ms; the matcher is rebuilt from each response, and the find in the
		// loop condition positions it on the match that group(1) reads below. If no redirect
		// appears, group(1) throws IllegalStateException and the test fails.
		for (int i = 0; i < 40 && (m == null || !m.find()); i++) {
			Thread.sleep(100);
			tester.executeBehavior(progress.getBehaviors(AjaxSelfUpdatingTimerBehavior.class).get(0));
			m = Pattern.compile("window\\.location\\.href='\\./([^']*)'").matcher(tester.getLastResponseAsString());
		}
		tester.executeUrl(m.group(1));
		return tester.getLastResponse().getBinaryContent();
	}

	@Test
	public void twoUploadedDocumentsAreListedOpenedAndFound() throws Exception {
		signIn("admin", "admin");
		// The add button opens the upload dialog; its save button creates one document for each
		// sent file, here 5 and 6.
		tester.clickLink("eco-add-file", true);
		String dialog = "eco-upload-dialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText:";
		EcoDMSClassifyPanelTest.sendFiles(tester, tester.getComponentFromLastRenderedPage(dialog + "fileupload"), "Angebot_Dach.pdf", "Angebot_Fenster.pdf");
		tester.clickLink(dialog + "fileupload_save", true);
		assertTrue(docIds().containsAll(Arrays.asList("5", "6")));
		// the script opens the first new row by the start of its markup id
		String response = tester.getLastResponseAsString();
		assertTrue(response.contains("$('[id^=docid_5_]').click();"));
		// The markup id docid_5_5 starts with docid_5_, the prefix the script above selects.
		assertTrue(response.contains("id=\"docid_5_5\""));
		FormTester search = tester.newFormTester("ecoSearchForm");
		search.setValue("ecoSearch", "Angebot_Fenster");
		tester.executeAjaxEvent("ecoSearchForm:doEcoSearch", "click");
		assertEquals(Arrays.asList("6"), docIds());
	}

	@Test
	public void tickedDocumentsGoToTheTrashAndBack() {
		signIn("admin", "admin");
		tick("1", "3");
		trashButton();
		// The message counts the moved documents, here both ticked ones.
		assertTrue(tester.getLastResponseAsString().contains("2 document(s) moved to the trash."));
		assertFalse(docIds().contains("1") || docIds().contains("3"));
		// The trash view lists the trashed documents; ticking them there and pressing the trash
		// button restores them.
		tester.clickLink("eco-trash-button", true);
		assertTrue(docIds().containsAll(Arrays.asList("1", "3")));
		tick("1", "3");
		trashButton();
		assertTrue(tester.getLastResponseAsString().contains("2 document(s) restored."));
		// After the restore only document 4 is left in the trash view.
		assertEquals(Arrays.asList("4"), docIds());
		tester.clickLink("eco-trash-button", true);
		assertTrue(docIds().containsAll(Arrays.asList("3", "2", "1")));
	}

	@Test
	public void readOnlyDocumentsAreNotMovedToTheTrash() {
		signIn("lesen", "lesen");
		tick("1");
		trashButton();
		// User lesen may only read document 1, so the tick moves nothing and the count is zero.
		assertTrue(tester.getLastResponseAsString().contains("0 document(s) moved to the trash."));
		assertTrue(docIds().contains("1"));
	}

	@Test
	public void tickedDocumentsDownloadAsOneZipWithEachFile() throws Exception {
		signIn("admin", "admin");
		tick("1", "2");
		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(downloadTicked()))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				entries.add(e.getName());
				// readNBytes(5) reads the start of each entry's content, which must be a PDF
				// signature.
				assertEquals("%PDF-", new String(zip.readNBytes(5)));
			}
		}
		// Sorting by natural order makes the comparison independent of the order in which entries
		// were written.
		entries.sort(null);
		assertEquals(Arrays.asList("1_Rechnung_2024_001.pdf", "2_Wartungsvertrag_Heizung_Nachtrag.pdf"), entries);
	}

	/** A ticked document that is gone meanwhile: no partial zip, the failure is shown. */
	@Test
	public void tickedDocumentThatIsGoneIsReportedInsteadOfZipped() throws Exception {
		signIn("admin", "admin");
		// Document 2 is removed from the store while the list still shows it; finally puts it back
		// so other tests see the full store.
		EcoStore.Doc gone = EcoStore.get().data.docs.remove(2L);
		try {
			tick("1", "2");
			tester.clickLink(BAR + "eco-docs-filter-download", true);
			Component progress = tester.getComponentFromLastRenderedPage(BAR + "download-progress-container:download-progress");
			// Polls up to 40 times until the progress response reports the failure, instead of
			// waiting for a redirect to a file.
			for (int i = 0; i < 40 && !tester.getLastResponseAsString().contains("Download failed"); i++) {
				Thread.sleep(100);
				tester.executeBehavior(progress.getBehaviors(AjaxSelfUpdatingTimerBehavior.class).get(0));
			}
			assertTrue(tester.getLastResponseAsString().contains("Download failed"));
		} finally {
			EcoStore.get().data.docs.put(2L, gone);
		}
	}

	@Test
	public void oneTickedDocumentDownloadsAsItsFile() throws Exception {
		signIn("admin", "admin");
		tick("2");
		// One ticked document comes as its PDF, not wrapped in a ZIP, named with its id prefix.
		assertEquals("%PDF-", new String(downloadTicked(), 0, 5));
		assertTrue(tester.getLastResponse().getHeader("Content-Disposition").contains("2_Wartungsvertrag_Heizung_Nachtrag.pdf"));
	}

	@Test
	public void clearingTheSelectionUnticksTheRows() {
		signIn("admin", "admin");
		tick("1", "2");
		tester.clickLink(BAR + "eco-docs-filter-cancel", true);
		// Cancelling hides the bar by script and unticks every row; the trash action afterwards
		// finds no ticked row and moves zero documents.
		assertTrue(tester.getLastResponseAsString().contains("$('#eco-docs-filter').hide(500);"));
		for (Component row : (MarkupContainer) tester.getComponentFromLastRenderedPage(LIST)) {
			assertFalse(((EcoMDCCheckBox) ((MarkupContainer) row).get("checkbox")).getValue());
		}
		trashButton();
		assertTrue(tester.getLastResponseAsString().contains("0 document(s) moved to the trash."));
	}
}
