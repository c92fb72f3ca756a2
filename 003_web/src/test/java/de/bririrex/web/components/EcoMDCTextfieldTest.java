/*
 * Checks that a required EcoMDCTextfield renders a help text element. When an Ajax change event
 * sends an empty value, the response must contain scripts that mark the outer div invalid and put
 * a message naming the label into the help text, while the model keeps its old value.
 */
package de.bririrex.web.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class EcoMDCTextfieldTest {

	@Test
	public void requiredFieldShowsValidationError() {
		WicketTester tester = EcoWebTestPage.newTester();
		EcoMDCTextfield<String> field = new EcoMDCTextfield<String>("value", "Name", Model.of("old"));
		field.setRequired(true);
		Form<Void> form = new Form<Void>("form");
		form.add(field);
		tester.startPage(new EcoWebTestPage("<form wicket:id=\"form\"><input type=\"text\" wicket:id=\"value\"/></form>", form));
		assertTrue(tester.getLastResponseAsString().contains("id=\"" + field.getMarkupId() + "_helptext\""));

		// An empty post value fails the required check, so the model is not updated and stays
		// "old".
		tester.getRequest().getPostParameters().setParameterValue(field.getInputName(), "");
		tester.executeAjaxEvent(field, "change");

		String response = tester.getLastResponseAsString();
		assertTrue(response, response.contains(String.format("$('#%s').addClass('mdc-text-field--invalid');", field.getOuterDivId())));
		// (?s) lets .* cross line breaks in the Ajax response, and [^']* keeps the match inside
		// one quoted html argument, which must contain the label Name.
		assertTrue(response, response.matches(String.format("(?s).*\\$\\('#%s_helptext'\\)\\.html\\('[^']*Name[^']*'\\).*", field.getMarkupId())));
		assertEquals("old", field.getModelObject());
	}
}
