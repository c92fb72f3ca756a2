/*
 * Checks how a saved filter entry becomes a filter line. The helper chip feeds the entry's column
 * into a click behaviour, copies the entry's value and operator onto that behaviour's current
 * filter and returns the filter. Each test compares getFilterLine for a text, numeric, key-mapped
 * or or-joined column. A new WicketTester per test gives the components an application and thread
 * context to be built in.
 */
package de.bririrex.ecodms.client;

import static org.junit.Assert.assertEquals;

import de.bririrex.ecodms.web.filter.EcoDMSFilterClickBehavior;
import de.bririrex.ecodms.web.filter.EcoDMSFilterInterface;
import de.bririrex.web.components.EcoMDCColumn;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A saved entry becomes a filter condition as in EcoDMSWebMain: its column picks the filter, then
 * its value and operator are set; an "or" entry adds its value to the chip of its field.
 */
public class EcoDMSFilterEntryTest {

	private WicketTester tester;

	@Before
	public void setUp() {
		tester = new WicketTester();
	}

	@After
	public void tearDown() {
		tester.destroy();
	}

	private static EcoDMSFilterInterface chip(EcoDMSFilterEntry entry) {
		// filterChanged is overridden to do nothing, since these tests render nothing and only
		// read the filter line.
		EcoDMSFilterClickBehavior behavior = new EcoDMSFilterClickBehavior("click", entry.getColumn(), null, new WebMarkupContainer("chip")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void filterChanged(AjaxRequestTarget target) {
			}
		};
		behavior.getCurrentFilter().setItemId(entry.getValue());
		behavior.getCurrentFilter().setOperator(entry.getOperator());
		return behavior.getCurrentFilter();
	}

	@Test
	public void textEntryGivesQuotedLikeConditionWithEscapedValue() {
		EcoDMSFilterEntry entry = new EcoDMSFilterEntry("Kunde", new EcoMDCColumn("dyn_1", "Kunde"), "ilike", "O'Neil");
		// The apostrophe comes back as a right single quotation mark, so the quotes around the
		// value stay balanced. Text columns get a varchar cast on both sides, and ilike wraps the
		// value in % signs.
		assertEquals("(dyn_1::varchar ilike '%O\u2019Neil%'::varchar)", chip(entry).getFilterLine());
	}

	@Test
	public void numericEntryGivesBareCondition() {
		EcoDMSFilterEntry entry = new EcoDMSFilterEntry("Betrag", new EcoMDCColumn("dyn_0", "Betrag", EcoMDCColumn.Type.NUMERIC), ">=", "5");
		// A NUMERIC column gets no cast and no quotes: column dyn_0, operator >= and value 5 give
		// (dyn_0 >= 5).
		assertEquals("(dyn_0 >= 5)", chip(entry).getFilterLine());
	}

	@Test
	public void comboMapEntryMatchesByKey() {
		Map<String, String> status = new LinkedHashMap<String, String>();
		status.put("0", "Neu");
		status.put("1", "In Bearbeitung");
		EcoDMSFilterEntry entry = new EcoDMSFilterEntry("Status", new EcoMDCColumn("status", "Status", EcoMDCColumn.Type.COMBO_MAP, status), "!=", "1");
		// For COMBO_MAP the key 1 is compared, quoted but uncast, not its label In Bearbeitung.
		assertEquals("(status != '1')", chip(entry).getFilterLine());
	}

	@Test
	public void orEntryIsAddedToTheChipOfItsField() {
		EcoMDCColumn kunde = new EcoMDCColumn("dyn_1", "Kunde");
		EcoDMSFilterInterface filter = chip(new EcoDMSFilterEntry("Kunde", kunde, "=", "A"));
		// Only the value of the or entry is used. addItemId adds B with "or" inside the same
		// brackets and repeats the first operator "=".
		filter.addItemId(new EcoDMSFilterEntry("Kunde", kunde, "or =", "B").getValue());
		assertEquals("(dyn_1::varchar = 'A'::varchar or dyn_1::varchar = 'B'::varchar)", filter.getFilterLine());
	}
}
