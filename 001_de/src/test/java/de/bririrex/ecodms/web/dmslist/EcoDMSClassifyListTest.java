/*
 * Checks the document list on the main page after seeding the test archive with 100 extra text
 * uploads over a direct client connection and then signing in. rows counts the rendered row
 * components of the list's repeater. tick posts a check box value and runs the box's Ajax update
 * behaviour, as a browser does. The test calls them in a fixed order because each assertion reads
 * the response of the step just before it.
 */
package de.bririrex.ecodms.web.dmslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSClient;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.web.components.EcoWebAjaxComponentScrollEventBehavior;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.FormComponent;
import org.junit.Test;

/**
 * The document list of the main page: 100 rows at first, more on scrolling to its end; ticked
 * rows bring up the selection bar.
 */
public class EcoDMSClassifyListTest extends EcoDMSWicketTestBase {

	/**
	 * Wicket path of the list panel; both helpers build their component paths from it.
	 */
	private static final String LIST = "eco-doc-table-panel";

	private int rows() {
		// Counts only the rows on the last rendered page, not the archive's total, so it shows how
		// many rows have been loaded so far.
		return ((MarkupContainer) tester.getComponentFromLastRenderedPage(LIST + ":rows:row")).size();
	}

	private void tick(int row, boolean value) {
		FormComponent<?> box = (FormComponent<?>) tester.getComponentFromLastRenderedPage(LIST + ":rows:row:" + row + ":checkbox:checkbox");
		// The value has to be posted under the box's input name before the behaviour runs, or the
		// behaviour finds no input to read.
		tester.getRequest().getPostParameters().setParameterValue(box.getInputName(), String.valueOf(value));
		tester.executeBehavior(box.getBehaviors(AjaxFormComponentUpdatingBehavior.class).get(0));
	}

	@Test
	public void scrollingAppendsRowsAndTickedRowsShowTheSelectionBar() throws Exception {
		EcoDMSClient client = new EcoDMSClient();
		client.connectToSIMS("localhost", 0, "admin", "admin", "test");
		for (int i = 0; i < 100; i++) {
			byte[] text = ("Stapel " + i).getBytes(StandardCharsets.UTF_8);
			client.uploadVersionedDocument(new ByteArrayInputStream(text), "Stapel_" + i + ".txt", text.length);
		}
		signIn("admin", "admin");
		assertEquals(100, rows());
		// Runs the list's scroll behaviour as if the user reached its end: the 100 uploads plus
		// the three documents the archive already lists give 103 rows, and the response carries an
		// EcoMDCRepeater.insertBefore call for the appended rows.
		tester.executeBehavior(tester.getComponentFromLastRenderedPage(LIST).getBehaviors(EcoWebAjaxComponentScrollEventBehavior.class).get(0));
		assertEquals(103, rows());
		assertTrue(tester.getLastResponseAsString().contains("EcoMDCRepeater.insertBefore("));

		tick(1, true);
		assertTrue(tester.getLastResponseAsString().contains("$('#eco-docs-filter').show(500);"));
		tick(2, true);
		// Unticking row 1 while row 2 is still ticked keeps the bar shown; only unticking the last
		// ticked row hides it.
		tick(1, false);
		assertTrue(tester.getLastResponseAsString().contains("$('#eco-docs-filter').show(500);"));
		tick(2, false);
		assertTrue(tester.getLastResponseAsString().contains("$('#eco-docs-filter').hide(500);"));
	}
}
