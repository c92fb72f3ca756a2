/*
 * Tests EcoMDCTreeView on three folder nodes whose siblings are ordered by name. The first render
 * lists only the top level, and clicking a folder icon shows that folder's children instead.
 * Typing into the search field filters folders across levels; "doc" matching "Docs" shows the
 * match ignores case.
 */
package de.bririrex.web.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class EcoMDCTreeViewTest {

	private final WicketTester tester = EcoWebTestPage.newTester();

	private void startTree() {
		// The comparator sorts siblings by name, which fixes the row indexes the click test uses.
		EcoMDCNode<EcoMDCNodeData> root = new EcoMDCNode<EcoMDCNodeData>((a, b) -> a.getData().getName().compareTo(b.getData().getName()));
		root.addChild("1", new EcoMDCNodeData("1", "Docs"));
		root.addChild("2", new EcoMDCNodeData("2", "Bills"));
		// The click test expects OldDocs as a child of Docs, whose id is "1"; addChild gets the
		// dotted id "1.1".
		root.addChild("1.1", new EcoMDCNodeData("1.1", "OldDocs"));
		tester.startPage(new EcoWebTestPage("<div wicket:id=\"tree\"></div>", new EcoMDCTreeView("tree", root)));
	}

	@Test
	public void showsChildrenOfOpenedFolder() {
		startTree();
		String page = tester.getLastResponseAsString();
		assertTrue(page, page.contains(">Bills<") && page.contains(">Docs<"));
		assertFalse(page, page.contains(">OldDocs<"));

		// rows are sorted by name: 1 Bills, 2 Docs
		tester.executeAjaxEvent("tree:folderListContainer:folderList:2:folderIcon", "click");
		// The folder icon clicked in the line above is that of Docs, the second row.
		String response = tester.getLastResponseAsString();
		assertTrue(response, response.contains(">OldDocs<"));
		// Bills vanishing shows that the view replaces the list with the opened folder's children
		// rather than expanding in place.
		assertFalse(response, response.contains(">Bills<"));
	}

	@Test
	public void filtersBySearchText() {
		startTree();
		FormComponent<?> search = (FormComponent<?>) tester.getComponentFromLastRenderedPage("tree:eco-folder-search");
		tester.getRequest().getPostParameters().setParameterValue(search.getInputName(), "doc");
		// Runs the search field's change behavior directly with the posted text, as typing in a
		// browser would.
		tester.executeBehavior(search.getBehaviors(OnChangeAjaxBehavior.class).get(0));
		String response = tester.getLastResponseAsString();
		// The nested OldDocs matches too, so the filter searches the whole tree, not just the
		// visible level.
		assertTrue(response, response.contains(">Docs<") && response.contains(">OldDocs<"));
		assertFalse(response, response.contains(">Bills<"));
	}
}
