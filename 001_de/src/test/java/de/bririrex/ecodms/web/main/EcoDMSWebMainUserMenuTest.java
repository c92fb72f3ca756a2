/*
 * Tests the user menu and the page chrome of the main page. menu waits past the menu's click guard
 * and fires an entry, and changePassword fills the password dialog field by field, as a browser
 * does, before pressing OK. canSignIn opens its own direct client connection to check which
 * password the server now accepts. Tests read server details through the session's connection
 * inside try-with-resources, so the connection is closed before the page is driven any further.
 */
package de.bririrex.ecodms.web.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoLicInfo;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.ecodms.web.login.EcoDMSWebLogin;

import java.util.Locale;

import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/**
 * The user menu and the page chrome of the main page: password, about, logout, inbox badge and
 * the layout toggles.
 */
public class EcoDMSWebMainUserMenuTest extends EcoDMSWicketTestBase {

	private static final String MENU = "ecoUserMenu:ecomdc-menu:ecomdc-menu-item:";
	private static final String PW = "changePassDialog:mdc-dialog-aside:my-mdc-dialog-surface:";

	/** Menu entries ignore clicks within a second of the menu's creation or last click. */
	private void menu(String entry) throws InterruptedException {
		// 1010 ms is just past the one-second guard.
		Thread.sleep(1010);
		tester.executeAjaxEvent(MENU + entry, "click");
	}

	/** As typed in the browser: each field is sent when it is left, then OK submits the form. */
	private void changePassword(String old, String neu, String retype) {
		String form = PW + "my-mdc-dialog-description:dialogText:changePass";
		String[][] fields = { { "input_old", old }, { "input_new", neu }, { "input_retype", retype } };
		for (String[] field : fields) {
			FormComponent<?> input = (FormComponent<?>) tester.getComponentFromLastRenderedPage(form + ":" + field[0]);
			for (AjaxFormComponentUpdatingBehavior b : input.getBehaviors(AjaxFormComponentUpdatingBehavior.class)) {
				// Posted again for each behaviour because each execution starts a fresh request in
				// the tester.
				tester.getRequest().getPostParameters().setParameterValue(input.getInputName(), field[1]);
				tester.executeBehavior(b);
			}
		}
		// false keeps the values the change events just set in any field the form tester doesn't
		// touch.
		FormTester submit = tester.newFormTester(form, false);
		for (String[] field : fields) {
			submit.setValue(field[0], field[1]);
		}
		tester.executeAjaxEvent(PW + "dialogButton:ok", "click");
	}

	private static boolean canSignIn(String user, String password) {
		// Any non-null result of connectToSIMS counts as an accepted sign-in.
		return new EcoDMSClient().connectToSIMS("localhost", 0, user, password, "test") != null;
	}

	@Test
	public void ownPasswordIsChangedOnlyWithTheRightOldPassword() throws Exception {
		signIn("bert", "bert");
		menu("ecoUserChangePassword");
		assertTrue(tester.getLastResponseAsString().contains("open"));
		changePassword("falsch", "neu1", "neu1");
		// With a wrong old password only the pwInvalid error appears, no pwChanged message is
		// sent, and the old password still works on the server.
		tester.assertErrorMessages(tester.getLastRenderedPage().getString("pwInvalid"));
		assertFalse(tester.getLastResponseAsString().contains(tester.getLastRenderedPage().getString("pwChanged")));
		assertTrue(canSignIn("bert", "bert"));
		changePassword("bert", "neu1", "neu1");
		assertTrue(tester.getLastResponseAsString().contains(tester.getLastRenderedPage().getString("pwChanged")));
		assertTrue(canSignIn("bert", "neu1"));
		// The session's stored password follows the change, so later calls made for the session
		// use the new one.
		assertEquals("neu1", EcoDMSWebSession.get().getPass());
		// the German message reaches the snackbar escaped once, so it shows "geändert"
		tester.getSession().setLocale(Locale.GERMAN);
		// Changing from neu1 only succeeds because the session and the server now hold that
		// password.
		changePassword("neu1", "neu2", "neu2");
		assertTrue(tester.getLastResponseAsString().contains("labelText='Das Passwort wurde ge\\u00E4ndert.'"));
	}

	@Test
	public void aboutShowsServerVersionAndLicenceOfTheServer() throws Exception {
		signIn("admin", "admin");
		EcoLicInfo lic;
		String version;
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			lic = client.getClassifyClient().getLicenceInfo();
			version = client.getClassifyClient().getServerVersion();
		}
		menu("ecoAbout");
		String about = "aboutDialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText:";
		// The labels are compared with what the server reports, not with fixed strings.
		tester.assertLabel(about + "ecoAboutLicenseeLabel", lic.companyName);
		tester.assertLabel(about + "ecoAboutLicenseNumberLabel", lic.licenceNumber);
		// Only the end of the label is checked: a space followed by the server version.
		assertTrue(tester.getComponentFromLastRenderedPage(about + "ecoAboutServerLabel").getDefaultModelObjectAsString().endsWith(" " + version));
	}

	@Test
	public void logoutReleasesLocksAndEndsTheSession() throws Exception {
		signIn("admin", "admin");
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			// lockFile returns null here, and the test reads that as the lock being taken.
			assertNull(client.getPreviewClient().lockFile("Scan_0001.pdf"));
		}
		// Registering the file in the session is what lets logout release its lock.
		EcoDMSWebSession.get().addLockedFile("Scan_0001.pdf");
		menu("ecoUserLogout");
		tester.assertRenderedPage(EcoDMSWebLogin.class);
		assertFalse(EcoDMSWebSession.get().isSignedIn());
		EcoDMSClient other = new EcoDMSClient();
		assertNotNull(other.connectToSIMS("localhost", 0, "desktop", "desktop", "test"));
		// Another user can lock the same file after the logout, which shows that the lock was
		// released.
		assertNull(other.getPreviewClient().lockFile("Scan_0001.pdf"));
	}

	@Test
	public void inboxButtonShowsTheFileCountOnlyForInboxUsers() {
		signIn("admin", "admin");
		tester.assertVisible("eco-inbox-button");
		// The badge shows 1 on the first render, and the timer refresh sets it again through attr.
		assertTrue(tester.getLastResponseAsString().contains("data-badge=\"1\""));
		tester.executeBehavior(tester.getComponentFromLastRenderedPage("eco-inbox-button").getBehaviors(AjaxSelfUpdatingTimerBehavior.class).get(0));
		assertTrue(tester.getLastResponseAsString().contains("attr('data-badge', '1')"));
		// Ends the admin session at once so that a different user can sign in within the same
		// tester.
		tester.getSession().invalidateNow();
		signIn("lesen", "lesen");
		// A user without the inbox does not get the button at all.
		tester.assertInvisible("eco-inbox-button");
	}

	@Test
	public void filterBarAndBottomMenuToggle() {
		signIn("admin", "admin");
		tester.clickLink("ecoFilterMenu", true);
		// Each click toggles the state: the first click rotates the arrow to 180 degrees and the
		// second turns it back to 0.
		assertTrue(tester.getLastResponseAsString().contains("animate({deg:180}"));
		tester.clickLink("ecoFilterMenu", true);
		assertTrue(tester.getLastResponseAsString().contains("animate({deg:0}"));
		tester.clickLink("ecoBottomMenu", true);
		// The bottom menu works the same way, moving between bottom 200px and 5px on successive
		// clicks.
		assertTrue(tester.getLastResponseAsString().contains("bottom: '200px'"));
		tester.clickLink("ecoBottomMenu", true);
		assertTrue(tester.getLastResponseAsString().contains("bottom:'5px'"));
	}
}
