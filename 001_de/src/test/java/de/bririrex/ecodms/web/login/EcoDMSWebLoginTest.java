/*
 * Drives the login page through WicketTester: submit fills and sends the login form, followOn runs
 * the page's callback to the main page, and assertError checks that a failed attempt stayed signed
 * out on the login page. Tests sign in through the base class's signIn or through the form, check
 * the session, and call followOn only after a successful sign-in, because the main page is reached
 * through that callback and not through the submit itself. The expired-password test goes on in
 * the password dialog, whose fields are sent one by one before its OK button is pressed.
 */
package de.bririrex.ecodms.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.ecodms.web.main.EcoDMSWebMain;
import de.bririrex.web.components.EcoMDCDialog;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/**
 * Login page: archive choice, sign-in with its error branches, MFA, expired password, and the way
 * back to the login page without a session.
 */
public class EcoDMSWebLoginTest extends EcoDMSWicketTestBase {

	private static final String DIALOG = "eco-login-pwdialog";
	/**
	 * Full path of the change-password form inside the dialog's nested surface; field ids are
	 * appended to it.
	 */
	private static final String PW_FORM = DIALOG + ":mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText:changePass";

	/** Submits the login form as it stands, with the given field values. */
	private void submit(String... fieldsAndValues) {
		// With false, fields not named in the arguments keep their current values instead of being
		// blanked, so a retry after a failed attempt keeps the user name typed before.
		FormTester form = tester.newFormTester("loginform", false);
		// Arguments come as name and value pairs; an odd count fails with an index out of bounds
		// on the last name.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			form.setValue(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		tester.executeAjaxEvent("loginform:eco-submit", "click");
	}

	/** Follows the page's callback that leads on to the main page after a successful sign-in. */
	private void followOn() {
		// Takes the first AbstractDefaultAjaxBehavior attached to the page itself, so the test
		// depends on that callback being the first such behaviour on the page.
		tester.executeBehavior(tester.getLastRenderedPage().getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
	}

	private void assertError(String message) {
		// A failed attempt must leave the session signed out, keep the login page rendered and
		// show the message.
		assertFalse(EcoDMSWebSession.get().isSignedIn());
		tester.assertRenderedPage(EcoDMSWebLogin.class);
		tester.assertContains(message);
	}

	@Test
	public void loginPageOffersTheArchives() {
		tester.startPage(EcoDMSWebLogin.class);
		tester.assertRenderedPage(EcoDMSWebLogin.class);
		tester.assertVisible("loginform:archives");
		tester.assertContains("Hauptarchiv");
		tester.assertContains("Testarchiv");
	}

	@Test
	public void signInWithTheChosenArchiveLeadsToTheMainPage() {
		tester.startPage(EcoDMSWebLogin.class);
		FormTester form = tester.newFormTester("loginform");
		// Option index 1 is chosen, and the session then records archive "2", so the stored value
		// is not the option index.
		form.select("archives", 1);
		form.setValue("eco-user", "admin");
		form.setValue("eco-password", "admin");
		tester.executeAjaxEvent("loginform:eco-submit", "click");
		// Checked before followOn: the submit itself grants the role.
		assertTrue(EcoDMSWebSession.get().getRoles().contains("SIGNED_IN"));
		assertEquals("2", EcoDMSWebSession.get().getSelectedArchive());
		followOn();
		tester.assertRenderedPage(EcoDMSWebMain.class);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndTheFormStaysUsable() {
		signIn("admin", "falsch");
		assertError("Anmeldung fehlgeschlagen");
		// Only the password is resent; the user name stays from the failed attempt because the
		// form tester keeps the current values.
		submit("eco-password", "admin");
		assertTrue(EcoDMSWebSession.get().isSignedIn());
		followOn();
		tester.assertRenderedPage(EcoDMSWebMain.class);
	}

	@Test
	public void userWithoutWebClientRightGetsNoRights() {
		signIn("desktop", "desktop");
		// The expected text comes from the page's norights resource, so the check follows the
		// active locale.
		assertError(tester.getLastRenderedPage().getString("norights"));
	}

	@Test
	public void mfaUserGetsTheSecondStepAndSignsInWithTheCode() {
		signIn("mfa", "mfa");
		assertFalse(EcoDMSWebSession.get().isSignedIn());
		tester.assertVisible("loginform:eco-mfa");
		// The second step sends the password again together with the code: 000000 is refused and
		// the user stays signed out, 123456 is accepted.
		submit("eco-password", "mfa", "eco-mfa", "000000");
		assertError("Der Bestätigungscode ist falsch");
		submit("eco-password", "mfa", "eco-mfa", "123456");
		assertTrue(EcoDMSWebSession.get().isSignedIn());
		followOn();
		tester.assertRenderedPage(EcoDMSWebMain.class);
	}

	@Test
	public void expiredPasswordIsChangedInTheDialog() {
		signIn("abgelaufen", "abgelaufen");
		assertError("Passwort abgelaufen");
		EcoMDCDialog dialog = (EcoMDCDialog) tester.getComponentFromLastRenderedPage(DIALOG);
		assertTrue(dialog.isDialogOpen());
		// a wrong old password keeps the dialog open with its message
		changePassword("falsch", "neu1", "neu1");
		assertTrue(dialog.isDialogOpen());
		// The wrong old password is reported as an error feedback message carrying the page's
		// pwInvalid text.
		assertTrue(tester.getMessages(FeedbackMessage.ERROR).toString().contains(tester.getLastRenderedPage().getString("pwInvalid")));
		changePassword("abgelaufen", "neu1", "neu1");
		// The right old password closes the dialog and signs the user in straight away.
		assertFalse(dialog.isDialogOpen());
		assertTrue(EcoDMSWebSession.get().getRoles().contains("SIGNED_IN"));
		followOn();
		tester.assertRenderedPage(EcoDMSWebMain.class);
	}

	/** Fills the dialog as a user does (each field sends its value on change) and presses OK. */
	private void changePassword(String old, String newPassword, String retype) {
		String[][] fields = { { "input_old", old }, { "input_new", newPassword }, { "input_retype", retype } };
		for (String[] field : fields) {
			// Each value is posted and its field's change event fired, as a browser does when the
			// field is left, so the server holds all three values before OK is pressed.
			tester.getRequest().getPostParameters().setParameterValue(field[0], field[1]);
			tester.executeAjaxEvent(PW_FORM + ":" + field[0], "change");
		}
		// The form tester is built afterwards with the same three values; false keeps any other
		// field as it stands.
		FormTester form = tester.newFormTester(PW_FORM, false);
		for (String[] field : fields) {
			form.setValue(field[0], field[1]);
		}
		// The OK button sits in the dialog's button bar, outside the form's path.
		tester.executeAjaxEvent(DIALOG + ":mdc-dialog-aside:my-mdc-dialog-surface:dialogButton:ok", "click");
	}

	@Test
	public void mainPageWithoutSessionLeadsToTheLoginPage() {
		// Requesting the main page's mount path with no signed-in session must render the login
		// page.
		tester.executeUrl("ecodms");
		tester.assertRenderedPage(EcoDMSWebLogin.class);
	}
}
