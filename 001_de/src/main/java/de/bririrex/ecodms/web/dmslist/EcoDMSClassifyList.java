/*
 * Panel that renders a document list from an EcoDMSDataProvider in an EcoMDCQuickView placed
 * between start and end markers. addItemsForNextPage adds more rows when the panel scrolls. Each
 * row gets a checkbox that feeds selectedItems and shows or hides the filter bar. It also gets
 * labels taken from fixed column indexes, extra entries built from columns 11 onward, and a click
 * handler. The click handler keeps a single highlighted row in lastSelected and calls itemClicked,
 * an empty hook for subclasses. reloadList clears the checkboxes, re-renders the panel and calls
 * itemClicked again with the fresh row that has the last selected id, or with null.
 */
package de.bririrex.ecodms.web.dmslist;

import de.bririrex.ecodms.web.dmstable.EcoDMSDataProvider;
import de.bririrex.web.components.EcoMDCCheckBox;
import de.bririrex.web.components.EcoMDCQuickReuseIfModelsEqualStrategy;
import de.bririrex.web.components.EcoMDCQuickView;
import de.bririrex.web.components.EcoMDCTableData;
import de.bririrex.web.components.EcoMDCTableRow;
import de.bririrex.web.components.EcoMDCTableValue;
import de.bririrex.web.components.EcoWebAjaxComponentScrollEventBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.RepeatingView;

public class EcoDMSClassifyList extends Panel {

	private EcoDMSDataProvider provider;
	/**
	 * The highlighted row item. The click handler uses it to remove the old highlight, and
	 * populate uses it to restore the highlight by row id after a re-render.
	 */
	private Item<EcoMDCTableRow> lastSelected = null;
	/**
	 * Checked rows are kept as items, so clearSelection can reach and reset their checkboxes.
	 */
	private List<Item<EcoMDCTableRow>> selectedItems = new ArrayList<>();
	private static final long serialVersionUID = 1L;
	
	public EcoDMSClassifyList(String id, EcoDMSDataProvider provider) {
		super(id);
		this.provider = provider;
		setOutputMarkupId(true);
	}

	/**
	 * Each checkbox is unchecked and added to the Ajax target so the browser shows it cleared; the
	 * filter bar is then hidden.
	 */
	public void clearSelection(AjaxRequestTarget target) {
		for (Item<EcoMDCTableRow> item : selectedItems) {
			EcoMDCCheckBox cb = (EcoMDCCheckBox) item.get("checkbox");
			cb.setValue(false);
			target.add(new Component[]{cb});
		}
		selectedItems.clear();
		target.appendJavaScript("$('#eco-docs-filter').hide(500);");
	}

	public void clearLastSelected() {
		lastSelected = null;
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
	}

	@Override
	protected void onInitialize() {
		WebMarkupContainer start = new WebMarkupContainer("liststart");
		WebMarkupContainer end = new WebMarkupContainer("listend");
		// Placeholder tags make these markers render with markup ids even when hidden; both are
		// passed to the quick view below.
		start.setOutputMarkupPlaceholderTag(true);
		end.setOutputMarkupPlaceholderTag(true);
		WebMarkupContainer parent = new WebMarkupContainer("rows");
		parent.add(new Component[]{start});
		parent.add(new Component[]{end});
		parent.setOutputMarkupPlaceholderTag(true);
		lastSelected = null;
		EcoMDCQuickView<EcoMDCTableRow> dataView = new EcoMDCQuickView<EcoMDCTableRow>(
				"row", provider,
				new EcoMDCQuickReuseIfModelsEqualStrategy(), 100, start, end) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onBeforeRender() {
				super.onBeforeRender();
			}

			@Override
			protected void onPopulate() {
				super.onPopulate();
			}

			@Override
			protected void onAfterRender() {
				super.onAfterRender();
			}

			@Override
			protected void populate(final Item<EcoMDCTableRow> item) {
				EcoMDCTableRow row = item.getModelObject();
				// Example: column 0 "42" and classifyId "7" give "docid_42_7"; the click handler
				// targets this id with jQuery.
				item.setMarkupId("docid_" + row.getValue(0) + "_" + row.getData("classifyId"));
				RepeatingView extInfo = new RepeatingView("extInfo");
				
				item.setOutputMarkupId(true);
				item.add(new Component[]{new EcoMDCCheckBox("checkbox",
						new MutableBoolean()) {
					private static final long serialVersionUID = 1L;

					@Override
					public void valueChanged(boolean value,
											 AjaxRequestTarget target) {
						super.valueChanged(value, target);
						// Checking adds the item and unchecking removes it. The filter bar shows
						// while at least one row is checked and hides when none are.
						if (value)
							selectedItems.add(item);
						else
							selectedItems.remove(item);

						if (selectedItems.isEmpty())
							target.appendJavaScript("$('#eco-docs-filter').hide(500);");
						else
							target.appendJavaScript("$('#eco-docs-filter').show(500);");
					}

				}.setOutputMarkupId(true)});
				// Only columns 0, 2, 3, 5, 6, 8 and 9 become labels; the other columns up to 10
				// are not shown.
				item.add(new Component[]{new Label("docid", row.getValue(0))});
				item.add(new Component[]{new Label("info", row.getValue(2))});
				item.add(new Component[]{new Label("status", row.getValue(3))});
				item.add(new Component[]{new Label("folder", row.getValue(5))});
				item.add(new Component[]{new Label("docart", row.getValue(6))});
				item.add(new Component[]{new Label("date", row.getValue(8))});
				item.add(new Component[]{new Label("user", row.getValue(9))});
				Label rightIndicator = new Label("eco-right-indicator", "lock");
				// The lock indicator appears only on read-only rows.
				rightIndicator.setVisibilityAllowed(item.getModelObject().isReadOnly());
				item.add(new Component[]{rightIndicator});
				List<EcoMDCTableValue> dataList = row.getList();
				// From column 11 on, only cells whose value is exactly "2" produce an entry.
				// Checkbox columns show the column name, color columns show one swatch per
				// ';'-separated part, and other columns show the value.
				for (int i=11; i < row.getSize();i++){
					if (row.getValue(i) != null && !row.getValue(i).isEmpty() && row.getValue(i).compareTo("2") == 0) {
						if (dataList.get(i).getType() == EcoMDCTableValue.Type.CHECKBOX) {
							extInfo.add(new Component[]{new Label(extInfo.newChildId(), dataList.get(i).getName())});
						} else if (dataList.get(i).getType() == EcoMDCTableValue.Type.COLOR){
							StringBuilder sb = new StringBuilder();
							List<String> colors = Arrays.asList(row.getValue(i).split(";"));
							for (String color: colors){
								// Each part is HTML-escaped because the label below turns off
								// model escaping.
								sb.append(String.format("<span style=\"float:left; margin-top: 4px; margin-right: 4px; width:8px; height: 8px; background-color: #%s;\"></span>", StringEscapeUtils.escapeHtml(color)));
							}

							// Escaping is off so the span markup renders as swatches instead of
							// text.
							extInfo.add(new Component[]{new Label(extInfo.newChildId(), sb.toString()).setEscapeModelStrings(false)});
						} else {
							extInfo.add(new Component[]{new Label(extInfo.newChildId(), row.getValue(i))});
						}
					}
				}
				item.add(new Component[]{extInfo});
				
				item.add(new Behavior[]{new AjaxEventBehavior("click") {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onEvent(AjaxRequestTarget target) {
						// itemClicked runs on every click, but the highlight changes only when a
						// different row is clicked.
						itemClicked(item.getModelObject(), target);
						if (lastSelected == null
								|| !item.equals(lastSelected)) {
							target.appendJavaScript(String.format(
									"$('#%1$s').addClass('mdc-list--selected');",
									item.getMarkupId()));
							if (lastSelected != null) {
								target.appendJavaScript(String.format(
										"$('#%1$s').removeClass('mdc-list--selected');",
										lastSelected.getMarkupId()));
								// The previous row's "selected" flag is cleared so populate does
								// not highlight it again on the next render.
								lastSelected.getModelObject().setData("selected", null);
							}
							lastSelected = item;
						}
					}
				}});
				// On re-render, the row whose id matches lastSelected is flagged, highlighted and
				// passed to itemClicked with a null target, so the hook must allow a null target.
				if (lastSelected != null
						&& lastSelected.getModelObject()
								.getId()
								.compareTo(
										item.getModelObject()
												.getId()) == 0) {

					item.getModelObject().setData("selected", "true");
					item.add(new Behavior[]{AttributeModifier.append("class",
							"mdc-list--selected")});
					lastSelected = item;
					itemClicked(item.getModelObject(), null);

				}
				// The "selected" flag stays in the row model, so a flagged row is highlighted
				// again and becomes lastSelected even without a matching id.
				if (item.getModelObject().getData("selected") != null) {
					item.add(new Behavior[]{AttributeModifier.append("class",
							"mdc-list--selected")});
					lastSelected = item;
				}

			}
		};
		// Each scroll event asks the quick view to add the items of the next page.
		add(new Behavior[]{new EcoWebAjaxComponentScrollEventBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onScroll(AjaxRequestTarget target) {

				addItemsForNextPage(dataView);
			}

		}});
		parent.add(new Component[]{dataView});
		add(new Component[]{parent});


		// Called after all children are added, so the base initialization sees the full component
		// tree.
		super.onInitialize();
	}

	@SuppressWarnings("unchecked")
	public EcoMDCQuickView<EcoMDCTableRow> getDataView() {
		// the view "row" is nested inside the container "rows"
		return (EcoMDCQuickView<EcoMDCTableRow>) get("rows:row");
	}

	/**
	 * Empty hook. row is null when reloadList finds no matching row, and target is null when it is
	 * called from populate.
	 */
	public void itemClicked(EcoMDCTableRow row, AjaxRequestTarget target) {

	}

	public List<Item<EcoMDCTableRow>> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * The selection is cleared before the panel re-renders. lastSelected is kept, so populate
	 * re-highlights the row with the same id, and itemClicked receives that row from the
	 * provider's current data, or null if it is gone.
	 */
	public void reloadList(AjaxRequestTarget target) {
		clearSelection(target);
		target.add(new Component[]{this});
		EcoMDCTableData data = provider.getTableData();
		if (lastSelected != null
				&& data.getRows()
						.containsKey(
								lastSelected.getModelObject().getId())) {
			itemClicked(
					data.getRows().get(
							lastSelected.getModelObject().getId()), target);
		} else {
			itemClicked(null, target);
		}

	}
}
