/*
 * Wicket panel that builds a document table once, when it is initialized. It opens a client
 * connection from the web session, reads the column list, and creates an action-menu column
 * followed by one property column per reported column. Rows come from the provider given to the
 * constructor. Each rendered row item is remembered by its index, so selections reported by the
 * browser as index strings can be turned into row ids and passed to the subclass. If building
 * fails, the exception message is only logged and no table is added.
 */
package de.bririrex.ecodms.web.dmstable;

import de.agilecoders.wicket.jquery.Key;
import de.agilecoders.wicket.jquery.util.Json;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCColumn;
import de.bririrex.web.components.EcoMDCDataTables;
import de.bririrex.web.components.EcoMDCMenu;
import de.bririrex.web.components.EcoMDCSimpleMenuEntry;
import de.bririrex.web.components.EcoMDCTableData;
import de.bririrex.web.components.EcoMDCTableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.ajax.markup.html.repeater.data.table.AjaxFallbackHeadersToolbar;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.NavigationToolbar;
import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wicketstuff.datatables.options.Options;
import org.wicketstuff.datatables.options.ScrollerOptions;
import org.wicketstuff.datatables.options.SelectOptions;

public abstract class EcoDMSClassifyTable extends Panel
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(EcoDMSClassifyTable.class);

	private EcoMDCDataTables<EcoMDCTableRow, String> dataTable;
	/**
	 * Set by the constructor; it supplies the rows, the current table data and the sort state used
	 * by the header toolbar.
	 */
	private EcoDMSDataProvider dataProvider = null;

	/**
	 * Render index to row item, filled in newRowItem and read when rows are selected.
	 */
	private Map<Integer, Item<EcoMDCTableRow>> rows = new HashMap<>();

	public EcoDMSClassifyTable(String id, EcoDMSDataProvider provider)
	{
		super(id);
		dataProvider = provider;
		// Needed so reloadTable can add this panel to an Ajax target and have it repainted.
		setOutputMarkupId(true);
	}

	@Override
	protected void onInitialize()
	{
		super.onInitialize();
		// Runs once per panel instance, so the columns are read from the server only once;
		// reloadTable repaints the panel but does not rebuild it.
		addTable();
	}

	public EcoMDCDataTables<EcoMDCTableRow, String> getDataTable()
	{
		return dataTable;
	}
	
	public EcoMDCTableData getCurrentTableData()
	{
		return dataProvider.getCurrentTableData();
	}

	public void reloadTable(AjaxRequestTarget target)
	{
		target.add(this);
	}

	private void addTable()
	{
		// Try-with-resources closes the client as soon as the columns have been read or an
		// exception is thrown.
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection())
		{
			List<IColumn<EcoMDCTableRow, String>> columns = new ArrayList<>();
			int i = 0;
			// First column has an empty header, cannot be sorted, and holds a per-row menu instead
			// of a value.
			columns.add(new AbstractColumn<EcoMDCTableRow, String>(new Model(""))
			{
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isSortable()
				{
					return false;
				}

				@Override
				public void populateItem(Item<ICellPopulator<EcoMDCTableRow>> cellItem, String componentId, IModel<EcoMDCTableRow> model)
				{
					EcoMDCMenu menu = new EcoMDCMenu(componentId, "", "menu");
					// Classify changes only the page in the browser: it closes the menu, hides the
					// grid and upload areas, shows the info card and back button, then calls
					// calcSize(false).
					menu.addMenuEntry(new EcoMDCSimpleMenuEntry(menu.getNextMenuId(), "Classify")
					{
						private static final long serialVersionUID = 1L;

						@Override
						public void onClick(AjaxRequestTarget target)
						{
							menu.close(target);
							target.appendJavaScript("$('#eco-docs-card-grid').css('display','none');");
							target.appendJavaScript("$('#eco-upload-file').css('display','none');");
							target.appendJavaScript("$('#eco-info-card').attr('style','display:inline;');");
							target.appendJavaScript("$('#eco-go-back').show();");
							target.appendJavaScript("calcSize(false);");
						}

						protected void onComponentTag(ComponentTag tag)
						{
							tag.append("class", "eco-classify-menu-entry", " ");
							super.onComponentTag(tag);
						};
					});
					// This entry only closes the menu.
					menu.addMenuEntry(new EcoMDCSimpleMenuEntry(menu.getNextMenuId(), "Blub")
					{
						private static final long serialVersionUID = 1L;

						@Override
						public void onClick(AjaxRequestTarget target)
						{
							menu.close(target);
						}
					});
					cellItem.add(menu);
				}
			});
			// Starts at 0 so the first reported column binds to value.0.
			i = 0;
			for (EcoMDCColumn dmscolumn : client.getColumns())
			{
				// Arguments are evaluated left to right, so both expressions use the same i before
				// it increments; the third column gets "value.2" twice, and then i becomes 3.
				columns.add(new PropertyColumn<EcoMDCTableRow, String>(Model.of(dmscolumn.getName()), "value." + i, "value." + i++)
				{
					private static final long serialVersionUID = 1L;

					@Override
					public boolean isSortable()
					{
						return false;
					}
				});
			}

			dataTable = new EcoMDCDataTables<EcoMDCTableRow, String>("eco-doc-table", columns, dataProvider, 10000L)
			{
				private static final long serialVersionUID = 1L;

				@Override
				protected Item<EcoMDCTableRow> newRowItem(String id, int index, IModel<EcoMDCTableRow> model)
				{
					// Stores the new item under its index, replacing any item from an earlier
					// render, so selections resolve to the rows now shown.
					Item<EcoMDCTableRow> rowItem = super.newRowItem(id, index, model);
					rows.remove(index);
					rows.put(index, rowItem);
					return rowItem;
				}

				@Override
				public void rowsSelected(List<String> indexes, AjaxRequestTarget target)
				{
					// Each index must parse as an integer and must already have a row stored;
					// otherwise parsing or the null lookup throws.
					List<String> nIndexes = new ArrayList<>();
					for (String index : indexes)
					{
						nIndexes.add((rows.get(Integer.valueOf(index)).getModelObject()).getId());
					}
					// The subclass receives row ids, not the client's indexes.
					EcoDMSClassifyTable.this.rowsSelected(nIndexes, target);
				}
			};
			ScrollerOptions scrollerOptions = new org.wicketstuff.datatables.options.ScrollerOptions();
			// Shows a loading indicator and passes 100 as the Scroller display buffer.
			scrollerOptions.loadingIndicator(true).displayBuffer(100);
			dataTable.setColReorder(true);
			dataTable.setFixedColumnsLeft(0);
			dataTable.getOptions().searching(false);
			// Sorting and paging are done in the browser over the rows already sent; searching and
			// the info line are turned off.
			dataTable.getOptions().serverSide(false);
			dataTable.getOptions().scroller(scrollerOptions);
			dataTable.getOptions().scrollCollapse(true);
			dataTable.getOptions().info(false);
			dataTable.getOptions().paging(true);
			dataTable.getOptions().stateSave(true);
			dataTable.getOptions().processing(true);
			dataTable.getOptions().deferRender(true);
			dataTable.getOptions().style(Options.Style.none);
			dataTable.getOptions().put(new Key<Boolean>("autoWidth"), false);
			// Column 0 is the menu column and cannot be ordered; the table starts sorted on the
			// first data column, descending.
			dataTable.getOptions().put(new Key<Json.RawValue>("columnDefs"), new Json.RawValue("[{'orderable': false, 'targets': [0]}]"));
			dataTable.getOptions().put(new Key<Json.RawValue>("order"), new Json.RawValue("[[ 1, 'desc' ]]"));
			dataTable.getOptions().put(new Key<Boolean>("bJQueryUI"), false);
			dataTable.getOptions().put(new Key<Boolean>("scrollX"), true);
			// Table height follows the viewport, minus 140 pixels.
			dataTable.getOptions().put(new Key<String>("scrollY"), "calc(100vh - 140px)");
			dataTable.getOptions().put(new Key<Boolean>("scroller"), true);
			SelectOptions selOpts = new SelectOptions();
			// OS-style row selection; because blurable is off, clicking outside the table keeps
			// the selection.
			selOpts.style(SelectOptions.Style.OS);
			selOpts.blurable(false);
			selOpts.items(SelectOptions.Items.Row);
			selOpts.put(new Key<Boolean>("info"), false);
			dataTable.getOptions().select(selOpts);
			dataTable.addTopToolbar(new AjaxFallbackHeadersToolbar(dataTable, dataProvider));
			dataTable.addBottomToolbar(new NavigationToolbar(dataTable));
			add(dataTable);
		} catch (Exception e)
		{
			LOGGER.warn(e.getMessage());
		}
	}

	/**
	 * Receives the ids of the selected rows along with the Ajax target.
	 */
	public abstract void rowsSelected(List<String> indexes, AjaxRequestTarget target);

}
