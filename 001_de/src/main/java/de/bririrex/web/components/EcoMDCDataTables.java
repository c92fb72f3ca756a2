/*
 * Extends a DataTables component with Material styling, a fixed page size, and optional column
 * reordering, fixed columns and a fixed header. It renders its own CSS, scripts and setup calls in
 * place of those of the stock behavior. renderHead creates the client-side table, stores it in a
 * window property under the JS handle, and hooks the table's select event to an Ajax callback
 * added in onInitialize. That callback turns the posted row indexes into a list of strings and
 * hands it to rowsSelected, which subclasses must implement. The page size kept here feeds the
 * grid view, which decides how many rows the server renders per page.
 */
package de.bririrex.web.components;

import de.agilecoders.wicket.jquery.JQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.DataGridView;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.ISortableDataProvider;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssContentHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.cycle.RequestCycle;
import org.wicketstuff.datatables.DataTables;
import org.wicketstuff.datatables.DataTablesBehavior;
import org.wicketstuff.datatables.options.Options;

public abstract class EcoMDCDataTables<T, S> extends DataTables<T, S> {

	private static final long	serialVersionUID = -1L;
	/**
	 * Page size reported by the grid view; Long.MAX_VALUE puts every row on one page.
	 */
	private long				rowsPerPage		 = 0;
	/**
	 * Number of left columns pinned by FixedColumns; zero skips that setup call.
	 */
	private int					fixedColumnsLeft = 0;
	private boolean				colReorder	 = false;
	private boolean				fixedHeader	 = false;
	/**
	 * Ajax endpoint that the client select handler posts to; it is assigned in onInitialize, which
	 * runs before renderHead reads its URL.
	 */
	private AbstractDefaultAjaxBehavior clickcallback;

	/**
	 * Construct.
	 *
	 * @param id
	 *            the wicket:id
	 * @param columns
	 *            the column definitions
	 * @param dataProvider
	 *            the data access provider
	 * @param rowsPerPage
	 *            number of rows to show on one page
	 */
	public EcoMDCDataTables (String id, List<? extends IColumn<T, S>> columns,
			ISortableDataProvider<T, S> dataProvider, long rowsPerPage) {
		super(id, columns, dataProvider, rowsPerPage);
		// A markup id is needed for the jQuery selectors in renderHead and redraw and for
		// repainting through reloadTable; with versioning off, changes to the table create no new
		// page versions.
		this.setOutputMarkupId(true);
		this.setVersioned(false);
		this.rowsPerPage = rowsPerPage;
	}
	
	/**
	 * With this constructor the grid view reports every row on one page.
	 */
	public EcoMDCDataTables (String id, List<? extends IColumn<T, S>> columns) {
		super(id, columns);
		this.rowsPerPage = Long.MAX_VALUE;
	}
	
	/**
	 * Replaces the table's markup through Ajax, whereas redraw leaves the markup in place and asks
	 * the existing client table to draw again.
	 */
	public void reloadTable (AjaxRequestTarget target) {
		target.add(this);
	}

	public void redraw (AjaxRequestTarget target) {
		target.appendJavaScript(String.format("$('#%1$s').DataTable().draw();", this.getMarkupId()));
	}

	@Override
	protected void onInitialize () {
		super.onInitialize();
		/**
		 * This behaviour will enable AJAX events
		 */
		this.add(clickcallback = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond (AjaxRequestTarget target) {
				Request request = RequestCycle.get().getRequest();
				IRequestParameters params = request.getRequestParameters();
				// Missing indexes fall back to an empty string, which split turns into a list
				// holding one empty string, so rowsSelected then receives [""] rather than an
				// empty list; "0,3" gives ["0", "3"].
				String indexes = params.getParameterValue("indexes").toString("");
				String[] sIndexes = indexes.split(",");
				List<String> ret = new ArrayList<>();
				for (String index : sIndexes)
					ret.add(index);
				rowsSelected(ret, target);
			}
		});
	}

	/**
	 * This will be called when the user selects one or more rows
	 * @param indexes
	 * @param target
	 */
	public abstract void rowsSelected (List<String> indexes, AjaxRequestTarget target);

	/**
	 * Resources are rendered in every case, but the client table and its extensions are set up
	 * only while the component is enabled in its hierarchy.
	 */
	public void renderHead (IHeaderResponse response) {
		this.renderDemoCSS(response);
		this.renderBasicJS(response);

		if (this.isEnabledInHierarchy()) {
			String dataTableFn = JQuery.$(this).chain("dataTable", getOptions()).get();
			// Keeps the DataTables instance in a window property named by the JS handle, which the
			// extension calls below receive.
			String setup = String.format("window['%s'] = %s", getJsHandle(), dataTableFn);

			// add the DataTable setup call
			response.render(OnDomReadyHeaderItem.forScript(setup));
			
			// ColReorder is given a fixed-left count of 1 here, independent of the
			// fixedColumnsLeft field.
			if (colReorder)
				response.render(OnDomReadyHeaderItem.forScript(
						String.format("new $.fn.dataTable.ColReorder(%s,{fixedColumnsLeft: %d});", getJsHandle(), 1)));
			
			if (fixedColumnsLeft > 0)
				response.render(OnDomReadyHeaderItem.forScript(String
					.format("new $.fn.dataTable.FixedColumns(%s,{leftColumns: %d});", getJsHandle(), fixedColumnsLeft)));
			
			if (fixedHeader)
				response.render(OnDomReadyHeaderItem.forScript(String
					.format("new $.fn.dataTable.FixedHeader(%s,{ header: true, footer: true});", getJsHandle())));
	
			/**
			 * This will add dynamic behaviour (click listener)
			 */
			response.render(OnDomReadyHeaderItem.forScript("$('#" + this.getMarkupId()+ "').DataTable().on( 'select', function ( e, dt, type, indexes ) {" +
			        /**
			         * Here we will call the ajax call linked in callback
			         */
					"Wicket.Ajax.ajax({\"u\":\"" + clickcallback.getCallbackUrl() + "\",\"c\":\"" + this.getMarkupId() + "\",\"ep\":{'cmd':'click','indexes':indexes}} );" +
				"})"));
		}
	}

	@Override
	protected Behavior newDataTablesBehavior () {
		Options options = getOptions();
		return new DataTablesBehavior(options) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean shouldRenderCss () {
				return false;
			}

			@Override
			public void renderHead (Component component,
									org.apache.wicket.markup.head.IHeaderResponse response) {
			}
		};
	}

	/**
	 * Stylesheets for the Material look and for the extension features, served from relative
	 * static paths.
	 */
	private void renderDemoCSS (IHeaderResponse response) {
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/dataTables.material.min.css"));
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/colReorder.dataTables.min.css"));
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/fixedColumns.dataTables.min.css"));
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/select.dataTables.min.css"));
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/fixedHeader.jqueryui.min.css"));
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/scroller.dataTables.css"));
	}

	/**
	 * Core DataTables script first, then the Material adapter and the extensions used by
	 * renderHead's setup calls; the extensions build on the core library, so it has to load before
	 * them.
	 */
	private void renderBasicJS (IHeaderResponse response) {
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/jquery.dataTables.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.material.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.colReorder.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.fixedColumns.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.fixedHeader.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.select.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.scroller.js"));
	}

	@Override
	protected DataGridView<T> newDataGridView (String id, List<? extends IColumn<T, S>> columns,
			IDataProvider<T> dataProvider) {
		// Grid view that reports this class's page size and hands row creation to the table's own
		// newRowItem.
		return new DataGridView<T>(id, columns, dataProvider) {
			private static final long serialVersionUID = 1L;

			@Override
			public long getItemsPerPage () {
				return rowsPerPage;
			}

			@Override
			protected Item<T> newRowItem (String id, int index, IModel<T> model) {
				return EcoMDCDataTables.this.newRowItem(id, index, model);
			}
		};
	}

	@Override
	protected void onComponentTag (ComponentTag tag) {
		// Adds the Material table class and the order-column class before the parent renders the
		// tag.
		tag.append("class", "mdl-data-table", " ");
		tag.append("class", "order-column", " ");
		super.onComponentTag(tag);
	}

	public int getFixedColumnsLeft () {
		return fixedColumnsLeft;
	}

	public void setFixedColumnsLeft (int fixedColumnsLeft) {
		this.fixedColumnsLeft = fixedColumnsLeft;
	}

	public boolean isColReorder () {
		return colReorder;
	}

	public void setColReorder (boolean colReorder) {
		this.colReorder = colReorder;
	}

	public boolean isFixedHeader () {
		return fixedHeader;
	}

	public void setFixedHeader (boolean fixedHeader) {
		this.fixedHeader = fixedHeader;
	}
}
