/*
 * Tests the OK/Cancel confirm dialog inside EcoWebTestPage. One test checks the rendered title,
 * text and German button labels. The other clicks OK over Ajax and checks that only the confirm
 * callback ran, which shows in the JavaScript each callback appends to the response.
 */
package de.bririrex.web.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class EcoMDCDialogTest {

	/**
	 * Component path prefix of the dialog surface; every path below depends on the dialog's inner
	 * component ids, so renaming any of them breaks these tests.
	 */
	private static final String SURFACE = "dlg:mdc-dialog-aside:my-mdc-dialog-surface:";

	private final WicketTester tester = EcoWebTestPage.newTester();

	private EcoMDCDialog startDialog() {
		EcoMDCConfirmDialogOkCancel dialog = new EcoMDCConfirmDialogOkCancel("dlg", "Delete", "Really delete?");
		// Each callback appends its own script, so the Ajax response text shows which one ran.
		dialog.setCallbackHandler(new EcoMDCDialogCallbackHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onConfirm(AjaxRequestTarget target) {
				target.appendJavaScript("confirmed();");
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				target.appendJavaScript("cancelled();");
			}
		});
		tester.startPage(new EcoWebTestPage("<div wicket:id=\"dlg\"></div>", dialog));
		return dialog;
	}

	@Test
	public void rendersLabelTextAndButtons() {
		startDialog();
		tester.assertLabel(SURFACE + "my-mdc-dialog-header:dialogLabel", "Delete");
		tester.assertLabel(SURFACE + "my-mdc-dialog-description:dialogText", "Really delete?");
		tester.assertLabel(SURFACE + "dialogButton:ok:buttonLabel", "OK");
		// Abbrechen comes from the German string resources, because newTester sets the session
		// locale to German.
		tester.assertLabel(SURFACE + "dialogButton:cancel:buttonLabel", "Abbrechen");
	}

	@Test
	public void confirmButtonCallsBack() {
		startDialog();
		// true makes clickLink send an Ajax request, so the last response is the Ajax answer that
		// holds the appended scripts.
		tester.clickLink(SURFACE + "dialogButton:ok", true);
		String response = tester.getLastResponseAsString();
		assertTrue(response, response.contains("confirmed();"));
		assertFalse(response, response.contains("cancelled();"));
	}
}
