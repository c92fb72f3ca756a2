/*
 * Checks paged loading in EcoMDCQuickView with five rows and two rows per page. The first render
 * holds only row1 and row2. A scroll event on the surrounding container makes the behavior add the
 * next page, which the Ajax response inserts before the end marker.
 */
package de.bririrex.web.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.ListDataProvider;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class EcoMDCQuickViewTest {

	@Test
	public void rendersFirstPageAndAppendsNextOnScroll() {
		WicketTester tester = EcoWebTestPage.newTester();
		WebMarkupContainer start = new WebMarkupContainer("liststart");
		WebMarkupContainer end = new WebMarkupContainer("listend");
		// A placeholder tag also turns on markup id output, so the markers render with ids even
		// when empty; the insertBefore script checked below refers to end's id.
		start.setOutputMarkupPlaceholderTag(true);
		end.setOutputMarkupPlaceholderTag(true);
		// The test treats 2 as the page size: the first page is row1 and row2, and the next one is
		// row3 and row4.
		EcoMDCQuickView<String> view = new EcoMDCQuickView<String>("row", new ListDataProvider<String>(Arrays.asList("row1", "row2", "row3", "row4", "row5")),
				new EcoMDCQuickReuseIfModelsEqualStrategy(), 2, start, end) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populate(Item<String> item) {
				item.add(new Label("name", item.getModel()));
			}
		};
		WebMarkupContainer rows = new WebMarkupContainer("rows");
		rows.add(start, view, end);
		rows.add(new EcoWebAjaxComponentScrollEventBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onScroll(AjaxRequestTarget target) {
				// WicketTester does not run the browser precondition, so executeAjaxEvent always
				// reaches this method; the inherited addItemsForNextPage then renders the next
				// page.
				addItemsForNextPage(view);
			}
		});
		tester.startPage(new EcoWebTestPage("<ul wicket:id=\"rows\"><li wicket:id=\"liststart\"></li><li wicket:id=\"row\"><span wicket:id=\"name\"></span></li><li wicket:id=\"listend\"></li></ul>", rows));
		String page = tester.getLastResponseAsString();
		assertTrue(page, page.contains(">row1<") && page.contains(">row2<"));
		assertFalse(page, page.contains(">row3<"));

		tester.executeAjaxEvent(rows, "scroll");
		String response = tester.getLastResponseAsString();
		assertTrue(response, response.contains(">row3<") && response.contains(">row4<"));
		// The row with child id "3" must be placed before the end marker by a client script rather
		// than by re-rendering the list.
		assertTrue(response, response.contains(String.format("EcoMDCRepeater.insertBefore('li','%s','%s');", view.get("3").getMarkupId(), end.getMarkupId())));
		// Missing row1 shows that only new rows are sent; missing row5 shows that exactly one page
		// of two was added.
		assertFalse(response, response.contains(">row1<") || response.contains(">row5<"));
	}
}
