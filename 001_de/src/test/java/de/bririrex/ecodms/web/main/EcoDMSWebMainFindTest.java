/*
 * Exercises finding documents on the main page through the Wicket tester. The list is read back as
 * docid labels from top to bottom, which is 3, 2, 1 with nothing applied; document 4 appears only
 * in the trash view. Tests drive the full-text search form, the sort select, the folder list, the
 * trash toggle, filter chips and their dialog, the rights filter dialog, and saved searches in the
 * filter menu. A filter is added by a menu entry followed by a click on the new chip, which opens
 * the dialog; values go through each updating behaviour and OK applies them. Menu clicks first
 * wait just over a second, because entries ignore clicks that come sooner.
 */
package de.bririrex.ecodms.web.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;
import de.bririrex.web.behavior.EcoWebAjaxJavaScriptRequestBehavior;
import de.bririrex.web.components.EcoMDCMenu;
import de.bririrex.web.components.EcoMDCSimpleMenuEntry;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.core.util.lang.WicketObjects;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.util.tester.FormTester;
import org.junit.Test;

/**
 * Finding documents on the main page: list, full-text search, sorting, folder and field filters,
 * saved searches and the trash view.
 */
public class EcoDMSWebMainFindTest extends EcoDMSWicketTestBase {

	private static final String LIST = "eco-doc-table-panel:rows:row";
	/**
	 * Path of the dialog surface shared by the filter's buttons and, through FILTER, its inputs.
	 */
	private static final String DIALOG = "filterDialog:mdc-dialog-aside:my-mdc-dialog-surface:";
	private static final String FILTER = DIALOG + "my-mdc-dialog-description:dialogText:";
	private static final String CHIPS = "filtersContainer:filters:";
	private static final String SAVE_NAME = "okCancelDialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText:value";
	private static final String SAVE_OK = "okCancelDialog:mdc-dialog-aside:my-mdc-dialog-surface:dialogButton:ok";

	/** The document ids of the list, as shown, top to bottom. */
	private List<String> docIds() {
		List<String> ids = new ArrayList<>();
		for (Component row : (MarkupContainer) tester.getComponentFromLastRenderedPage(LIST)) {
			ids.add(((MarkupContainer) row).get("docid").getDefaultModelObjectAsString());
		}
		return ids;
	}

	/** Runs the component's own plain callback (e.g. the clear icon of a text field). */
	private void callback(String path) {
		// Picks the first behaviour whose direct superclass is AbstractDefaultAjaxBehavior, which
		// leaves out form updating behaviours and other deeper subclasses.
		for (AbstractDefaultAjaxBehavior b : tester.getComponentFromLastRenderedPage(path).getBehaviors(AbstractDefaultAjaxBehavior.class)) {
			if (b.getClass().getSuperclass() == AbstractDefaultAjaxBehavior.class) {
				tester.executeBehavior(b);
				return;
			}
		}
		throw new AssertionError("no callback on " + path);
	}

	/** A changed value as the browser sends it: once to each change behaviour of the field. */
	private void change(String path, String value) {
		FormComponent<?> field = (FormComponent<?>) tester.getComponentFromLastRenderedPage(path);
		for (AjaxFormComponentUpdatingBehavior b : field.getBehaviors(AjaxFormComponentUpdatingBehavior.class)) {
			tester.getRequest().getPostParameters().setParameterValue(field.getInputName(), value);
			tester.executeBehavior(b);
		}
	}

	/** Menu entries ignore clicks within a second of the menu's last click (or its creation). */
	private void menu(String path) throws InterruptedException {
		// 1010 ms is just over the one-second window, so the click is not ignored.
		Thread.sleep(1010);
		tester.executeAjaxEvent(path, "click");
	}

	/** "+" in the filter bar, the field, then the dialog the new chip opens. */
	private void addFilter(String field) throws InterruptedException {
		// The menu item id is the field key, and the chip the entry adds carries the same id under
		// CHIPS.
		menu("eco-add-filter:ecomdc-menu:ecomdc-menu-item:" + field);
		tester.executeAjaxEvent(CHIPS + field + ":filterText", "click");
	}

	private void filterOk() {
		tester.clickLink(DIALOG + "dialogButton:filterok_button", true);
	}

	/** Opens the saved searches' menu and chooses the one with that name. */
	private void applySavedSearch(String name) throws InterruptedException {
		tester.clickLink("ecoFilterMenuButton", true);
		for (Component entry : (MarkupContainer) tester.getComponentFromLastRenderedPage("ecoFilterMenuList:ecomdc-menu:ecomdc-menu-item")) {
			// Only simple menu entries carry a label here; the matching one is clicked after the
			// wait, and no match leaves the page unchanged.
			if (entry instanceof EcoMDCSimpleMenuEntry && entry.get("eco-menu-entry-container:eco-menu-label").getDefaultModelObjectAsString().equals(name)) {
				menu(entry.getPageRelativePath());
			}
		}
	}

	private void search(String text) {
		FormTester form = tester.newFormTester("ecoSearchForm");
		form.setValue("ecoSearch", text);
		tester.executeAjaxEvent("ecoSearchForm:doEcoSearch", "click");
	}

	@Test
	public void mainPageListsTheArchiveWithFoldersAndMenus() {
		signIn("admin", "admin");
		tester.assertRenderedPage(EcoDMSWebMain.class);
		// With no search or filter the archive is listed newest id first.
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
		tester.assertLabel("eco-folder:folderListContainer:folderList:1:folderLabel", "Buchhaltung");
		tester.assertComponent("ecoUserMenu", EcoMDCMenu.class);
		tester.assertComponent("ecoFilterMenuList", EcoMDCMenu.class);
	}

	@Test
	public void fullTextSearchFindsWordsInFilesAndClears() {
		signIn("admin", "admin");
		search("toner");
		assertEquals(Arrays.asList("1"), docIds());
		// Upper case finds document 2, so the search ignores case and looks into the file text.
		search("SOLARTHERMIE");
		assertEquals(Arrays.asList("2"), docIds());
		// Running the search field's clear icon callback drops the search and lists every document
		// again.
		callback("ecoSearchForm:ecoSearch");
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
	}

	@Test
	public void reloadSelectsTheRememberedRowAgainWhileItIsListed() {
		signIn("admin", "admin");
		tester.executeAjaxEvent(LIST + ":2", "click");
		search("heizung");
		String reload = tester.getLastResponseAsString();
		// After the search the row clicked before is still listed, so the response marks it
		// selected and runs showMobileClassification again.
		assertTrue(reload.contains("showMobileClassification();"));
		assertTrue(reload.contains("id=\"docid_2_2\" class=\"mdc-list--selected"));
		search("toner");
		assertEquals(Arrays.asList("1"), docIds());
		// Once the remembered document is no longer listed, the response neither selects it nor
		// runs that script.
		assertFalse(tester.getLastResponseAsString().contains("showMobileClassification();"));
	}

	@Test
	public void sortsByFieldAndDirection() {
		signIn("admin", "admin");
		// Sort value 8 orders the list as 3, 1, 2; the action link reverses the direction.
		change("eco-docs-sort", "8");
		assertEquals(Arrays.asList("3", "1", "2"), docIds());
		tester.executeAjaxEvent("eco-docs-sort-action:eco-ajax-link", "click");
		assertEquals(Arrays.asList("2", "1", "3"), docIds());
	}

	@Test
	public void folderFilterNarrowsAndClears() {
		signIn("admin", "admin");
		tester.executeAjaxEvent("eco-folder:folderListContainer:folderList:1", "click");
		assertEquals(Arrays.asList("1"), docIds());
		tester.clickLink("eco-cancel-folder", true);
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
	}

	@Test
	public void foldersAreSearchedOnAPageReadBackFromTheStore() {
		signIn("admin", "admin");
		// as after Back from the inbox: the page is read back from the page store
		tester.startPage(WicketObjects.cloneObject(tester.getLastRenderedPage()));
		FormComponent<?> search = (FormComponent<?>) tester.getComponentFromLastRenderedPage("eco-folder:eco-folder-search");
		tester.getRequest().getPostParameters().setParameterValue(search.getInputName(), "Projekt");
		tester.executeBehavior(search.getBehaviors(OnChangeAjaxBehavior.class).get(0));
		String response = tester.getLastResponseAsString();
		// The search Projekt renders the folder Projekte and hides Buchhaltung, so the copy
		// filters its own folder list.
		assertTrue(response, response.contains(">Projekte<") && !response.contains(">Buchhaltung<"));
	}

	@Test
	public void trashShowsOnlyTrashedDocuments() {
		signIn("admin", "admin");
		tester.clickLink("eco-trash-button", true);
		assertEquals(Arrays.asList("4"), docIds());
		tester.clickLink("eco-trash-button", true);
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
	}

	@Test
	public void textFilterIsAddedEditedAndRemoved() throws Exception {
		signIn("admin", "admin");
		addFilter("bemerkung");
		// Operation 3 with the value wartung shows as the chip label *wartung* and keeps document
		// 2.
		change(FILTER + "operations:3:operation", "true");
		change(FILTER + "repContainer:input:1", "wartung");
		filterOk();
		assertEquals(Arrays.asList("2"), docIds());
		tester.assertLabel(CHIPS + "bemerkung:filterText", "*wartung*");
		// Clicking the chip reopens its dialog, so the same filter is edited instead of a new one
		// added.
		tester.executeAjaxEvent(CHIPS + "bemerkung:filterText", "click");
		change(FILTER + "repContainer:input:1", "büro");
		filterOk();
		assertEquals(Arrays.asList("1"), docIds());
		tester.clickLink(CHIPS + "bemerkung:filterCancel", true);
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
	}

	@Test
	public void filtersOfEachFieldTypeNarrowTheList() throws Exception {
		signIn("admin", "admin");
		addFilter("dyn_0");
		// Operation 6 with 1000 keeps only numbers greater than 1000, as the assertion message
		// states.
		change(FILTER + "operations:6:operation", "true");
		change(FILTER + "repContainer:input:1", "1000");
		filterOk();
		assertEquals("number > 1000", Arrays.asList("3"), docIds());
		tester.clickLink(CHIPS + "dyn_0:filterCancel", true);
		addFilter("cdate");
		change(FILTER + "repContainer:input:1:date:eco-period-param", "DIESESJAHR");
		// The period value is the number of years from 2024 to the current year, so the filter
		// covers 2024 whenever it runs; one year after 2024 it is 1.
		change(FILTER + "repContainer:input:1:date:eco-period-value", String.valueOf(LocalDate.now().getYear() - 2024));
		filterOk();
		assertEquals("date in the year 2024", Arrays.asList("3", "1"), docIds());
		tester.clickLink(CHIPS + "cdate:filterCancel", true);
		// Each row gives the field key, the path of the list item to tick and the one document
		// expected; changeid's items sit inside an extra container.
		String[][] ticks = { { "dyn_4", "listItems:2", "2" }, { "status", "listItems:3", "2" }, { "docart", "listItems:2", "1" }, { "changeid", "listItemsContainer:listItems:2", "1" } };
		for (String[] tick : ticks) {
			addFilter(tick[0]);
			change(FILTER + tick[1] + ":checkbox:checkbox", "true");
			filterOk();
			assertEquals(tick[0], Arrays.asList(tick[2]), docIds());
			tester.clickLink(CHIPS + tick[0] + ":filterCancel", true);
		}
		addFilter("dyn_3");
		// The check box field takes its value through textInput instead of a list of items.
		change(FILTER + "textInput", "true");
		filterOk();
		assertEquals("check box", Arrays.asList("2"), docIds());
	}

	@Test
	public void notEqualExcludesEveryTickedItemAndAClearedPeriodNumberIsAccepted() throws Exception {
		signIn("admin", "admin");
		addFilter("dyn_4");
		change(FILTER + "operations:2:operation", "true");
		// With the not-equal operation, ticking two items excludes documents having either of
		// them.
		change(FILTER + "listItems:2:checkbox:checkbox", "true");
		change(FILTER + "listItems:3:checkbox:checkbox", "true");
		filterOk();
		assertEquals("neither hoch nor mittel", Arrays.asList("3"), docIds());
		tester.clickLink(CHIPS + "dyn_4:filterCancel", true);
		addFilter("dyn_1");
		change(FILTER + "operations:2:operation", "true");
		change(FILTER + "repContainer:input:1", "Papierhaus Krause");
		// addOr adds a second input row; with not-equal, documents matching either value are left
		// out.
		tester.clickLink(FILTER + "addOr:eco-ajax-link", true);
		change(FILTER + "repContainer:input:2", "Thermo Service AG");
		filterOk();
		assertEquals("neither of two OR rows", Arrays.asList("3"), docIds());
		tester.clickLink(CHIPS + "dyn_1:filterCancel", true);
		addFilter("cdate");
		change(FILTER + "repContainer:input:1:date:eco-period-param", "DIESESJAHR");
		change(FILTER + "repContainer:input:1:date:eco-period-value", "");
		// An emptied period number is accepted and the computed total shows as empty.
		tester.assertLabel(FILTER + "repContainer:input:1:date:eco-period-total", "");
	}

	@Test
	public void savedDateSearchWithAnOrDateKeepsBothDates() throws Exception {
		EcoStore.Search search = new EcoStore.Search();
		search.id = 99;
		search.name = "Zwei Tage";
		search.entries = "Datum\uFFFD=\uFFFD2024-03-15\uFFFCDatum\uFFFDor =\uFFFD2023-11-01";
		search.roles.add("ecoSIMSUSER");
		EcoStore.get().data.searches.put(search.id, search);
		signIn("admin", "admin");
		applySavedSearch("Zwei Tage");
		// Either date matches, so both documents dated on one of them are listed.
		assertEquals(Arrays.asList("2", "1"), docIds());
		tester.clickLink("ecoFilterSaveButton", true);
		tester.clickLink(SAVE_OK, true);
		// Saving the applied search writes back to the same store object, which must keep both
		// dates and the or prefix of the second.
		assertTrue(search.entries, search.entries.contains("2024-03-15") && search.entries.contains("or =\uFFFD2023-11-01"));
		// the same two dates with ≠ leave out both
		search.entries = "Datum\uFFFD!=\uFFFD2024-03-15\uFFFCDatum\uFFFDor !=\uFFFD2023-11-01";
		// The changed entries are read when the search is applied again, because the object in the
		// store was changed in place.
		applySavedSearch("Zwei Tage");
		assertEquals(Arrays.asList("3"), docIds());
	}

	@Test
	public void userRightsFilterKeepsDocumentsWithTheDroppedRole() throws Exception {
		signIn("admin", "admin");
		menu("eco-add-filter:ecomdc-menu:ecomdc-menu-item:userrightsfilter");
		Component rights = tester.getComponentFromLastRenderedPage("userRightsDialog:mdc-dialog-aside:my-mdc-dialog-surface:my-mdc-dialog-description:dialogText");
		tester.getRequest().getPostParameters().setParameterValue("ecoId", "Buchhaltung");
		tester.getRequest().getPostParameters().setParameterValue("field", "W");
		// The dialog's JavaScript request behaviour receives the dropped role as ecoId and the
		// target as field.
		tester.executeBehavior(rights.getBehaviors(EcoWebAjaxJavaScriptRequestBehavior.class).get(0));
		tester.clickLink("userRightsDialog:mdc-dialog-aside:my-mdc-dialog-surface:dialogButton:ok", true);
		assertEquals(Arrays.asList("1"), docIds());
		tester.assertVisible("filtersContainer:userRightsFilter");
		// The rights filter shows as its own chip, and its cancel link lists every document again.
		tester.clickLink("filtersContainer:userRightsFilter:userRightsFilterCancel", true);
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
	}

	@Test
	public void clearAllDropsFiltersAndSearch() throws Exception {
		signIn("admin", "admin");
		// Folder 3 and the search combine; the clear button drops both and then hides itself.
		tester.executeAjaxEvent("eco-folder:folderListContainer:folderList:3", "click");
		search("heizung");
		assertEquals(Arrays.asList("2"), docIds());
		tester.clickLink("ecoFilterClearButton", true);
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
		tester.assertInvisible("ecoFilterClearButton");
	}

	@Test
	public void savedSearchIsAppliedAfterAReloadAndDeleted() throws Exception {
		signIn("admin", "admin");
		addFilter("status");
		change(FILTER + "listItems:3:checkbox:checkbox", "true");
		filterOk();
		search("heizung");
		tester.clickLink("ecoFilterSaveButton", true);
		// an empty name (the field left as it is) is refused with the field's message, nothing is stored
		int stored = EcoStore.get().data.searches.size();
		change(SAVE_NAME, "");
		assertTrue(tester.getLastResponseAsString().contains("is required"));
		// as the application does after each request (the tester keeps all messages): rendered ones go
		tester.cleanupFeedbackMessages();
		// OK with the empty name stores nothing, as the unchanged count confirms.
		tester.clickLink(SAVE_OK, true);
		assertEquals(stored, EcoStore.get().data.searches.size());
		change(SAVE_NAME, "Erledigte Heizung");
		tester.clickLink(SAVE_OK, true);
		assertEquals(stored + 1, EcoStore.get().data.searches.size());

		// A freshly started page shows every document, so the saved search is not active until
		// chosen.
		tester.startPage(EcoDMSWebMain.class);
		assertEquals(Arrays.asList("3", "2", "1"), docIds());
		tester.clickLink("ecoFilterMenuButton", true);
		MarkupContainer entries = (MarkupContainer) tester.getComponentFromLastRenderedPage("ecoFilterMenuList:ecomdc-menu:ecomdc-menu-item");
		EcoMDCSimpleMenuEntry saved = null;
		// saved stays null if no entry carries the label, and the click below then throws
		// NullPointerException.
		for (Component entry : entries) {
			if (entry instanceof EcoMDCSimpleMenuEntry && entry.get("eco-menu-entry-container:eco-menu-label").getDefaultModelObjectAsString().equals("Erledigte Heizung")) {
				saved = (EcoMDCSimpleMenuEntry) entry;
			}
		}
		menu(saved.getPageRelativePath());
		assertEquals(Arrays.asList("2"), docIds());
		// Applying the saved search restores both its search text and its status chip.
		assertEquals("heizung", tester.getComponentFromLastRenderedPage("ecoSearchForm:ecoSearch").getDefaultModelObjectAsString());
		tester.assertLabel(CHIPS + "status:filterText", "Erledigt");

		// The delete action button's id includes the entry id; confirming with yes removes the
		// search, while the other saved search stays in the menu.
		tester.clickLink(saved.getPageRelativePath() + ":eco-menu-entry-container:eco-menu-actions:button_0_" + saved.getId() + ":eco-ajax-link", true);
		tester.clickLink("yesNoDialog:mdc-dialog-aside:my-mdc-dialog-surface:dialogButton:yes", true);
		tester.clickLink("ecoFilterMenuButton", true);
		assertTrue(tester.getLastResponseAsString().contains("Rechnungen (Volltext)"));
		assertFalse(tester.getLastResponseAsString().contains("Erledigte Heizung"));
	}
}
