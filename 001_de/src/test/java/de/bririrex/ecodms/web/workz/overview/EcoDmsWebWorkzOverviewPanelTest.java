/*
 * Opens the workflow tab of the document detail, lists the user's open jobs and works them through
 * the viewer page that a job's modal window shows. openJob finds that page by the id in the click
 * response. The tests call its Ajax behaviours by index as the embedded viewer would. reloadWorkz
 * calls the panel's reload behaviour, as the commit response tells the main page to. Each outcome
 * is checked on the shared EcoStore, by the job's state and the note written for it.
 */
package de.bririrex.ecodms.web.workz.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.Page;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.junit.Test;

/**
 * The workflow tab of the document detail, started behind its licence gate: the stand-in
 * holds no licence, so the test shows the tab that the gate hides and uses it as a user would.
 */
public class EcoDmsWebWorkzOverviewPanelTest extends EcoDMSWicketTestBase {

	private static final String TAB = "eco-classify-panel:eco-thumb-container:workz";
	private static final String PANEL = "eco-classify-panel:eco-info-data-form:eco-info-data-parent:eco-info-data";
	/**
	 * The repeater of the job list inside the info panel; item i is addressed as
	 * LIST:i:ackApprLink.
	 */
	private static final String LIST = PANEL + ":ackApprListPlaceholder:ackAppr";

	/**
	 * Set by openTab. click, jobs and reloadWorkz resolve their paths against this page, so every
	 * test opens the tab first.
	 */
	private Page main;

	/** Signs in and opens the workflow tab, which the closed licence gate keeps hidden. */
	private void openTab(String user) {
		signIn(user, user);
		main = tester.getLastRenderedPage();
		// The gate is asserted closed before visibility is allowed, so every test also checks that
		// the tab starts hidden.
		assertFalse(main.get(TAB).isVisibilityAllowed());
		main.get(TAB).setVisibilityAllowed(true);
		click(TAB);
	}

	private void click(String path) {
		tester.executeAjaxEvent(main.get(path), "click");
	}

	/** Each listed job as "doc id|task|icon". */
	private List<String> jobs() {
		List<String> l = new ArrayList<>();
		for (Component item : (MarkupContainer) main.get(LIST)) {
			MarkupContainer link = (MarkupContainer) ((MarkupContainer) item).get("ackApprLink");
			// An approval job reads as 1|task|check_circle; an acknowledgement uses visibility as
			// its icon.
			l.add(link.get("ackApprDocId").getDefaultModelObjectAsString() + "|" + link.get("ackApprTaskName").getDefaultModelObjectAsString() + "|"
					+ link.get("ackApprIcon").getDefaultModelObjectAsString());
		}
		return l;
	}

	/** Clicks the job in the list and renders the page the modal window shows. */
	private EcoDmsWebWorkzFlutter openJob(int index) {
		click(LIST + ":" + index + ":ackApprLink");
		// The click answers with script that sets the modal's src to ./wicket/page?N, where N is
		// the id under which the session's page manager holds the viewer page.
		Matcher m = Pattern.compile("\"src\":\"\\./wicket/page\\?(\\d+)\"").matcher(tester.getLastResponseAsString());
		// Fails when the click produced no viewer page, as happens once the job is no longer open.
		assertTrue(m.find());
		EcoDmsWebWorkzFlutter viewer = (EcoDmsWebWorkzFlutter) tester.getSession().getPageManager().getPage(Integer.parseInt(m.group(1)));
		tester.startPage(viewer);
		return viewer;
	}

	private void callback(Component c, int index, String... params) {
		for (int i = 0; i < params.length; i += 2) {
			tester.getRequest().getPostParameters().setParameterValue(params[i], params[i + 1]);
		}
		// index picks among the component's AbstractDefaultAjaxBehaviors in their order. On the
		// viewer component, 0 loads the document and job data and 1 commits.
		tester.executeBehavior(c.getBehaviors(AbstractDefaultAjaxBehavior.class).get(index));
	}

	/** What the viewer posts with its commit call. */
	private void commit(EcoDmsWebWorkzFlutter viewer, String stampData, String reason) {
		// The stamp geometry is fixed. The approval note reports it back as page 2 x 10.0 y 20.0
		// scale 1.5 rotation 90.0, with the integers turned into decimals.
		callback(viewer.get("flutter_workz"), 1, "scale", "1.5", "rotation", "90", "page", "2", "startx", "10", "starty", "20", "stampData", stampData,
				"reason", reason);
	}

	/** window.reloadWorkz, which the commit response calls in the main page. */
	private void reloadWorkz() {
		callback(main.get(PANEL), 0);
	}

	private static boolean noted(String text) {
		// Compares the exact note text against every note in the store.
		return EcoStore.get().data.notes.values().stream().anyMatch(n -> n.text.equals(text));
	}

	private static String b64(String s) {
		// The viewer receives the task name and the user as Base64 of their UTF-8 bytes, so the
		// expected setData call is built the same way.
		return Base64.encodeBase64String(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void openJobsAreListedThenApprovedWithStampAndAcknowledged() {
		openTab("admin");
		assertEquals(List.of("1|Rechnung 2024-001 freigeben|check_circle", "2|Wartungsvertrag zur Kenntnis nehmen|visibility"), jobs());
		tester.assertContains("title=\"Approval\">check_circle");
		tester.assertContains("title=\"Acknowledgement\">visibility");

		EcoDmsWebWorkzFlutter viewer = openJob(0);
		tester.assertContains("src=\"\\.\\./\\.\\./static/workz/index_workz\\.html\\?locale=\\w\\w&amp;hasWritePerm=true\"");
		callback(viewer.get("flutter_workz"), 0);
		tester.assertContains("loadPdf\\('JVBERi0");
		// The first setData argument is 1 for this approval job and 0 for the acknowledgement job
		// below; the job id follows as a string.
		tester.assertContains("setData\\(1,'" + b64("Rechnung 2024-001 freigeben") + "','1','" + b64("admin") + "'\\)");
		commit(viewer, "c3RhbXA=", "");
		// The commit answers with a call of reloadWorkz in the parent window, which the tests make
		// by hand through reloadWorkz.
		tester.assertContains("parent.window.reloadWorkz\\(\\);");
		EcoStore.Job job = EcoStore.get().data.jobs.get(1L);
		assertEquals("APPROVED", job.state);
		assertTrue(noted("Freigegeben: Rechnung 2024-001 freigeben, Stempel page 2 x 10.0 y 20.0 scale 1.5 rotation 90.0"));

		// the list still shows the finished job: opening it again reports the error and reloads the list
		click(LIST + ":0:ackApprLink");
		tester.assertContains("Der Auftrag ist nicht mehr offen");
		// After the error the list is reloaded and only job 2 remains, so index 0 now opens it.
		assertEquals(List.of("2|Wartungsvertrag zur Kenntnis nehmen|visibility"), jobs());

		viewer = openJob(0);
		callback(viewer.get("flutter_workz"), 0);
		tester.assertContains("setData\\(0,");
		// With neither stamp nor reason, the acknowledgement job ends acknowledged.
		commit(viewer, "", "");
		job = EcoStore.get().data.jobs.get(2L);
		assertEquals("ACKNOWLEDGED", job.state);
		assertTrue(noted("Zur Kenntnis genommen: Wartungsvertrag zur Kenntnis nehmen"));
		// Only the reload drops the acknowledged job from the list, which leaves it empty.
		reloadWorkz();
		assertEquals(List.of(), jobs());
	}

	@Test
	public void rejectingWithAReasonAndCommittingAFinishedJobAgain() {
		openTab("bert");
		assertEquals(List.of("3|Angebot Photovoltaik prüfen|check_circle"), jobs());
		EcoDmsWebWorkzFlutter viewer = openJob(0);
		// A reason without a stamp rejects the job, and the note carries the reason in
		// parentheses.
		commit(viewer, "", "Preis zu hoch");
		EcoStore.Job job = EcoStore.get().data.jobs.get(3L);
		assertEquals("REJECTED", job.state);
		assertTrue(noted("Abgelehnt: Angebot Photovoltaik prüfen (Preis zu hoch)"));

		// a second commit of the same job fails; the error is shown when the list reloads
		commit(viewer, "", "");
		// The failed second commit leaves the state unchanged.
		assertEquals("REJECTED", EcoStore.get().data.jobs.get(3L).state);
		reloadWorkz();
		tester.assertContains("Der Auftrag ist nicht mehr offen");
		assertEquals(List.of(), jobs());
	}
}
