/*
 * Wraps a wicketstuff DataTables table with material-design styling and reports row selections
 * back to the server. The constructor fixes the page size that the grid view reports. onInitialize
 * attaches an Ajax callback. renderHead loads the DataTables CSS and scripts, initializes the
 * table under a global JavaScript handle, optionally adds the ColReorder, FixedColumns and
 * FixedHeader extensions, and binds the client 'select' event to that callback. The callback
 * splits the posted row indexes and passes them to the subclass through rowsSelected. renderHead
 * reads the layout flags, so they must be set before the page renders.
 */
package de.bririrex.web.components;

import de.agilecoders.wicket.jquery.Config;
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

/**
 * Extended the wicketstuff DataTables (http://datatables.net)<br>
 * to support material design from google and add an customized click-handler
 *  
 * @param <T> Type of data model object
 * @param <S> Type of sorting key object
 */
public abstract class EcoMDCDataTables<T, S> extends DataTables<T, S> {

	private static final long serialVersionUID = -1L;
	/**
	 * Long.MAX_VALUE (every row on one page) when the two-argument constructor is used. The grid
	 * view reports this field as its page size.
	 */
	private long rowsPerPage = 0;
	/**
	 * Number of left columns pinned by the FixedColumns extension; a value of zero or less leaves
	 * that extension off.
	 */
	private int fixedColumnsLeft = 0;
	/**
	 * When true, renderHead adds ColReorder with the first column kept in place.
	 */
	private boolean colReorder = false;
	/**
	 * When true, renderHead adds FixedHeader with both header and footer fixed.
	 */
	private boolean fixedHeader = false;
	/**
	 * Created in onInitialize; renderHead embeds its callback URL in the select handler, so it
	 * must exist before the head is rendered.
	 */
	private AbstractDefaultAjaxBehavior clickcallback;

	/**
	 * Constructor
	 * @param id The markup id
	 * @param iColumns The colums which gets shown
	 * @param dataProvider The provider holds the actual data
	 * @param rowsPerPage The paginations size 
	 */
	public EcoMDCDataTables( //
			final String id, //
			final List<? extends IColumn<T, S>> iColumns, //
			final ISortableDataProvider<T, S> dataProvider, //
			long rowsPerPage //
	) {
		super(id, iColumns, dataProvider, rowsPerPage);
		// The generated scripts find the table by '#' plus this markup id, so the id must be
		// written to the markup.
		setOutputMarkupId(true);
		// Not versioned, so Ajax updates of the table create no new page versions.
		setVersioned(false);
		this.rowsPerPage = rowsPerPage;
	}

	public EcoMDCDataTables( //
			final String id, //
			final List<? extends IColumn<T, S>> iColumns //
	) {
		super(id, iColumns);
		this.rowsPerPage = Long.MAX_VALUE;
	}

	public void reloadTable(AjaxRequestTarget target) {
		// Re-renders the table markup in the Ajax response, and its head scripts are sent again
		// with it, so the client table is set up anew.
		target.add(this);
	}

	public void redraw(AjaxRequestTarget target) {
		// Only asks the existing client-side table to redraw; no markup is sent from the server.
		target.appendJavaScript(String.format("$('#%1$s').DataTable().draw();", getMarkupId()));
	}
	
	@Override
	protected void onInitialize() {
		super.onInitialize();
		add(clickcallback = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				Request request = RequestCycle.get().getRequest();
				IRequestParameters params = request.getRequestParameters();
				// A missing parameter becomes the empty string, which split turns into a list
				// holding one empty string; a value such as "3,7" gives ["3","7"].
				String indexes = params.getParameterValue("indexes").toString("");
				String[] sIndexes = indexes.split(",");
				List<String> ret = new ArrayList<>();
				for (String index : sIndexes) {
					ret.add(index);
				}
				// The indexes stay strings; any conversion is left to the subclass.
				rowsSelected(ret, target);
			}
		});
	}

	/**
	 * This method is implemented by you and you get the indexes of the selected rows.
	 * 
	 * @param data   The indexes sent by the click-handler
	 * @param target
	 */
	public abstract void rowsSelected(List<String> data, AjaxRequestTarget target);
	
	@Override
	public void renderHead(IHeaderResponse response) {
		renderDemoCSS(response);
		renderBasicJS(response);
		// A disabled table gets only the CSS and script files, with no initialization and no
		// select handler.
		if (isEnabledInHierarchy()) {
			String dataTableFn = JQuery.$(this)//
					.chain("dataTable", getOptions(), new Config[0])//
					.get();

			// Stores the dataTable instance under the global handle so the extension scripts below
			// can reference it; they are rendered after this setup so the handle is already
			// assigned when they run.
			final String setup = String.format("window['%s'] = %s", getJsHandle(), dataTableFn);
			response.render(OnDomReadyHeaderItem.forScript(setup));

			if(colReorder) {
				// The fixed column count here is always 1 and does not depend on fixedColumnsLeft.
				response.render(OnDomReadyHeaderItem.forScript(String.format("new $.fn.dataTable.ColReorder(%s,{fixedColumnsLeft: %d});", getJsHandle(), 1)));
			}
			if (fixedColumnsLeft > 0) {
				response.render(OnDomReadyHeaderItem.forScript(String.format("new $.fn.dataTable.FixedColumns(%s,{leftColumns: %d});", getJsHandle(), fixedColumnsLeft)));
			}

			if (fixedHeader) {
				response.render(OnDomReadyHeaderItem.forScript(String.format("new $.fn.dataTable.FixedHeader(%s,{ header: true, footer: true});", getJsHandle())));
				
			}
			
			// On each DataTables 'select' event, posts cmd=click and the selected indexes to
			// clickcallback, whose respond reads the "indexes" parameter.
			response.render(OnDomReadyHeaderItem.forScript("$('#"+getMarkupId()+"').DataTable().on( 'select', function ( e, dt, type, indexes ) {Wicket.Ajax.ajax({\"u\":\"" + clickcallback.getCallbackUrl()
					+ "\",\"c\":\"" + getMarkupId()
					+ "\",\"ep\":{'cmd':'click','indexes':indexes}} );})"));
		}
	}

	/**
	 * The behavior's head rendering is left empty, so only this component's renderHead loads the
	 * resources and initializes the table, which avoids a second setup.
	 */
	protected Behavior newDataTablesBehavior() {
		final Options options = getOptions();
		return new DataTablesBehavior(options) {
			private static final long serialVersionUID = 1L;

			protected boolean shouldRenderCss() {
				return false;
			}

			@Override
			public void renderHead(Component component, IHeaderResponse response) {
			}
		};
	}

	private void renderDemoCSS(IHeaderResponse response) {
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/dataTables.material.min.css"));
		response.render(
				CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/colReorder.dataTables.min.css"));
		response.render(
				CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/fixedColumns.dataTables.min.css"));
		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/select.dataTables.min.css"));
		response.render(
				CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/fixedHeader.jqueryui.min.css"));

		response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/scroller.dataTables.css"));
	}

	private void renderBasicJS(IHeaderResponse response) {
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/jquery.dataTables.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.material.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.colReorder.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.fixedColumns.js"));
		response.render(
				JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.fixedHeader.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.select.min.js"));
		response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.scroller.js"));
	}

	protected DataGridView<T> newDataGridView(final String id, final List<? extends IColumn<T, S>> iColumns,
			final IDataProvider<T> dataProvider) {
		return new DataGridView<T>(id, iColumns, dataProvider) {
			private static final long serialVersionUID = 1L;

			@Override
			public long getItemsPerPage() {
				// Reads the outer field, so the grid pages by the count chosen at construction.
				return rowsPerPage;
			}

			/**
			 * {@inheritDoc}
			 * 
			 * @link {@link EcoMDCDataTables#newRowItem(String, int, IModel)}
			 */
			@Override
			protected Item<T> newRowItem(String id, int index, final IModel<T> model) {
				// Delegates to the table, so the grid uses the table's row items, including any
				// subclass override.
				return EcoMDCDataTables.this.newRowItem(id, index, model);
			}
		};

	}
	
	@Override
    protected void onComponentTag(final ComponentTag tag) {
        // The classes are appended with a space separator, which keeps classes already present in
        // the markup.
        tag.append("class", "mdl-data-table", " ");
        tag.append("class", "order-column", " ");
        super.onComponentTag(tag);
    }

	public int getFixedColumnsLeft() {
		return fixedColumnsLeft;
	}

	/**
	 * @param fixedColumnsLeft Fixed columns counted from the left (see
	 *                         https://datatables.net/reference/option/fixedColumns.leftColumns)
	 */
	public void setFixedColumnsLeft(int fixedColumnsLeft) {
		// Read only when the head is rendered, so a change takes effect the next time the table is
		// rendered.
		this.fixedColumnsLeft = fixedColumnsLeft;
	}

	public boolean isColReorder() {
		return colReorder;
	}

	/**
	 * Enables column reordering; the first column is kept fixed<br>
	 * (colReorder { fixedColumnsLeft: 1 })
	 * 
	 * @see
	 *      <a href="https://datatables.net/extensions/colreorder/examples/initialisation/columns_fixed.html">https://datatables.net/extensions/colreorder/examples/initialisation/columns_fixed.html</a>
	 * @param colReorder
	 */
	public void setColReorder(boolean colReorder) {
		this.colReorder = colReorder;
	}

	public boolean isFixedHeader() {
		return fixedHeader;
	}

	public void setFixedHeader(boolean fixedHeader) {
		this.fixedHeader = fixedHeader;
	}

}
