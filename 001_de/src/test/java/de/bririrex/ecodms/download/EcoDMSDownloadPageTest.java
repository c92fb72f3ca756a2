/*
 * Drives share links through the Wicket tester against the in-memory store reached by
 * EcoStore.get(). Opening ?action=download&did=… renders the download page. Its progress timer is
 * polled until the response carries a window.location.href redirect, and the page's download
 * behaviour then returns the file. Each test compares the share's download counter before and
 * after, so a sent file shows up as one more download. An unknown share or a share with a missing
 * document ends on the login page, a protected share renders the password page first, and
 * directDownload answers the URL itself with the file.
 */
package de.bririrex.ecodms.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.ecodms.web.login.EcoDMSWebLogin;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/**
 * Share links: /?action=download&did=… with and without a password, and &directDownload.
 */
public class EcoDMSDownloadPageTest extends EcoDMSWicketTestBase {

	/**
	 * Reads the counter straight from the store's share map; an id that is not in the map makes
	 * this throw NullPointerException, so callers pass only ids of existing shares.
	 */
	private int downloads(String did) {
		return EcoStore.get().data.shares.get(did).downloads;
	}

	/** Polls the progress timer as the page does until the export is done, then fetches the file. */
	private byte[] awaitDownload() throws InterruptedException {
		// get(0) takes the first timer on the progress component and fails with
		// IndexOutOfBoundsException if the rendered page has none.
		AjaxSelfUpdatingTimerBehavior timer = tester.getComponentFromLastRenderedPage("download-progress-container:download-progress")
				.getBehaviors(AjaxSelfUpdatingTimerBehavior.class).get(0);
		// At most 100 polls of 50 ms, about five seconds; the loop stops as soon as the last
		// response holds the redirect script, and if it never does the fetch below still runs and
		// its asserts decide.
		for (int i = 0; i < 100 && !tester.getLastResponseAsString().contains("window.location.href"); i++) {
			Thread.sleep(50);
			tester.executeBehavior(timer);
		}
		// The file is fetched by running the download behaviour of download:did directly instead
		// of following the redirect URL.
		tester.executeBehavior(tester.getComponentFromLastRenderedPage("download:did").getBehaviors(EcoMDCDownloadBehavior.class).get(0));
		assertTrue(tester.getLastResponse().getHeader("Content-Disposition").startsWith("attachment"));
		return tester.getLastResponse().getBinaryContent();
	}

	/**
	 * Collects entry names in the order they are stored in the archive, so a comparison of the
	 * list also checks that order.
	 */
	private List<String> zipEntries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.add(e.getName());
			}
		}
		return names;
	}

	@Test
	public void openShareDownloadsItsDocumentsAsZipAndCounts() throws Exception {
		int before = downloads("offen2024");
		tester.executeUrl("?action=download&did=offen2024");
		tester.assertRenderedPage(EcoDMSDownloadPage.class);
		// Each entry name starts with the document id, so this share holds documents 1 and 3.
		assertEquals("[1_Rechnung_2024_001.pdf, 3_Angebot_Photovoltaik.pdf]", zipEntries(awaitDownload()).toString());
		assertEquals(before + 1, downloads("offen2024"));

		// An id with no share falls back to the login page instead of an error page.
		tester.executeUrl("?action=download&did=gibtsnicht");
		tester.assertRenderedPage(EcoDMSWebLogin.class);
	}

	@Test
	public void shareWhoseDocumentIsGoneLeadsHomeInsteadOfSendingAPartialZip() throws Exception {
		// The new share copies offen2024 but adds id 999 to both docIds and classifyIds, a
		// document the store does not hold.
		EcoStore.Share open = EcoStore.get().data.shares.get("offen2024");
		EcoStore.Share gone = new EcoStore.Share();
		gone.id = "teilweise";
		gone.archive = open.archive;
		gone.hash = "";
		gone.creator = open.creator;
		gone.created = new Date();
		gone.docIds.addAll(open.docIds);
		gone.docIds.add("999");
		gone.classifyIds.addAll(open.classifyIds);
		gone.classifyIds.add("999");
		EcoStore.get().data.shares.put(gone.id, gone);

		tester.executeUrl("?action=download&did=teilweise");
		AjaxSelfUpdatingTimerBehavior timer = tester.getComponentFromLastRenderedPage("download-progress-container:download-progress")
				.getBehaviors(AjaxSelfUpdatingTimerBehavior.class).get(0);
		// Besides the redirect, the loop also stops once the last rendered page is no longer the
		// download page, which is how the failed export shows.
		for (int i = 0; i < 100 && tester.getLastRenderedPage() instanceof EcoDMSDownloadPage
				&& !tester.getLastResponseAsString().contains("window.location.href"); i++) {
			Thread.sleep(50);
			tester.executeBehavior(timer);
		}
		tester.assertRenderedPage(EcoDMSWebLogin.class);
		// The counter stays at zero because no file, partial or whole, was sent.
		assertEquals(0, downloads("teilweise"));
	}

	@Test
	public void protectedShareAsksForItsPasswordAndRefusesAWrongOne() throws Exception {
		// Even with directDownload, a protected share renders the password page first.
		tester.executeUrl("?action=download&did=geschuetzt2024&directDownload");
		tester.assertRenderedPage(EcoDMSDownloadLoginPage.class);
		FormTester form = tester.newFormTester("loginform");
		form.setValue("password", "falsch");
		tester.executeAjaxEvent("loginform:submit", "click");
		tester.assertErrorMessages("The password is wrong.");
		assertEquals(0, downloads("geschuetzt2024"));

		form = tester.newFormTester("loginform");
		form.setValue("password", "geheim");
		tester.executeAjaxEvent("loginform:submit", "click");
		tester.assertRenderedPage(EcoDMSDownloadPage.class);
		// A share with one document sends that PDF itself rather than a ZIP; ISO-8859-1 maps each
		// byte to one char, so the %PDF signature can be compared as text.
		assertTrue(new String(awaitDownload(), "ISO-8859-1").startsWith("%PDF"));
		// The regex keeps only the quoted filename from the header, e.g. attachment;
		// filename="x.pdf" becomes x.pdf.
		assertEquals("2_Wartungsvertrag_Heizung_Nachtrag.pdf", tester.getLastResponse().getHeader("Content-Disposition").replaceAll(".*filename=\"([^\"]*)\".*", "$1"));
		assertEquals(1, downloads("geschuetzt2024"));

		// Another share in between revokes the accepted password.
		tester.executeUrl("?action=download&did=offen2024");
		// Having visited offen2024 in between, the protected share asks for its password again.
		tester.executeUrl("?action=download&did=geschuetzt2024");
		tester.assertRenderedPage(EcoDMSDownloadLoginPage.class);
	}

	@Test
	public void directDownloadSendsTheFileAtOnce() throws Exception {
		int before = downloads("offen2024");
		// With directDownload the response to the URL is already the attachment, so no timer is
		// polled.
		tester.executeUrl("?action=download&did=offen2024&directDownload");
		assertTrue(tester.getLastResponse().getHeader("Content-Disposition").startsWith("attachment"));
		assertEquals(2, zipEntries(tester.getLastResponse().getBinaryContent()).size());
		assertEquals(before + 1, downloads("offen2024"));
	}
}
