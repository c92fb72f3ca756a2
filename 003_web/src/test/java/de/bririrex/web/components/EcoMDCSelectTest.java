/*
 * Submits a form holding an EcoMDCSelect of three items with the second one chosen. It then checks
 * that the component reports item b as selected and that the rendered page marks b both in the
 * option markup and in the script that sets the select's index.
 */
package de.bririrex.web.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class EcoMDCSelectTest {

	@Test
	public void keepsChosenItem() {
		WicketTester tester = EcoWebTestPage.newTester();
		EcoMDCSelect<EcoMDCSelectItem> select = new EcoMDCSelect<EcoMDCSelectItem>("archives", "Archiv",
				Arrays.asList(new EcoMDCSelectItem("a", "Alpha"), new EcoMDCSelectItem("b", "Beta"), new EcoMDCSelectItem("c", "Gamma")), 0);
		Form<Void> form = new Form<Void>("form");
		form.add(select);
		tester.startPage(new EcoWebTestPage("<form wicket:id=\"form\"><select wicket:id=\"archives\"></select></form>", form));

		FormTester formTester = tester.newFormTester("form");
		// The index is 0-based, so 1 chooses Beta, and the form posts its id b.
		formTester.select("archives", 1);
		formTester.submit();

		assertEquals("b", select.getSelectedItem().getId());
		String page = tester.getLastResponseAsString();
		assertTrue(page, page.contains("selected=\"selected\" value=\"b\""));
		// The script's index has to equal the submitted position, 1 here, for the page to show the
		// same choice the server holds.
		assertTrue(page, page.contains(String.format("select_%s.selectedIndex=1;", select.getMarkupId())));
	}
}
