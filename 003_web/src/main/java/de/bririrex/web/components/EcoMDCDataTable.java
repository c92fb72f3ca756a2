/*
 * Wraps a jQuery DataTables table in a Wicket container whose rows come from the subclass.
 * renderHead loads the DataTables styles and scripts, then runs a script on DOM ready that is
 * built from the column list and the flag fields. The table fetches its rows from the behavior
 * callback. That callback calls getTableData, keeps the result in currentTableData and answers
 * with JSON. Selecting a row posts its index to clickcallback, which maps it back to a key of
 * currentTableData and passes it to rowsSelected. Flag setters only take effect when the head is
 * rendered again, because the script is generated there.
 */
package de.bririrex.web.components;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssContentHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.handler.resource.ResourceRequestHandler;
import org.apache.wicket.request.resource.ByteArrayResource;
import org.apache.wicket.request.resource.IResource;

public abstract class EcoMDCDataTable extends WebMarkupContainer {

  private boolean searching = false;
  private boolean paging = false;
  private boolean info = false;
  private boolean scrollX = true;
  private boolean leftColumnFixed = false;
  private boolean colreorder = false;
  private boolean scrollCollapse = false;
  /**
   * CSS height inserted as the scrollY option; the default works out to the full viewport height.
   */
  private String scrollY = "calc(100vh - " + 0 + "px)";
  private List<EcoMDCColumn> columns;
  /**
   * behavior serves row data as JSON; clickcallback receives row selections from the browser.
   */
  private AbstractDefaultAjaxBehavior behavior, clickcallback;
  /**
   * The rows last sent to the browser. Click indexes are resolved against this, so the data
   * callback must have run first.
   */
  private EcoMDCTableData currentTableData;
  private AbstractDefaultAjaxBehavior menuCallback;
  /**
   * Components that menuCallback adds to this container and re-renders on request.
   */
  private List<EcoMDCMenu> menus = new ArrayList<>();

  private static final long serialVersionUID = 1L;

  public EcoMDCDataTable(String id, List<EcoMDCColumn> columns) {
    super(id);
    this.columns = columns;
  }

  @Override
  public void renderHead(IHeaderResponse response) {
    response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/dataTables.material.min.css"));
    response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/colReorder.dataTables.min.css"));
    response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/fixedColumns.dataTables.min.css"));
    response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/datatables/select.dataTables.min.css"));
    // The core DataTables script is loaded before the plugin scripts that extend it.
    response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/jquery.dataTables.min.js"));
    response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.material.min.js"));
    response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.colReorder.min.js"));
    response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.fixedColumns.min.js"));
    response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/datatables/dataTables.select.min.js"));

    // The script reads the callback URLs of behavior and clickcallback. Those are added in
    // onInitialize, so this must run after initialization.
    response.render(OnDomReadyHeaderItem.forScript(getTableScript()));
    
    //----------- Hides on Mobile ---------------------
    response.render(CssContentHeaderItem.forCSS(String.format("@media (max-width: 640px) { .%1$s {display:none;}}", getMarkupId()+"_mainfolder"), ""));
    response.render(CssContentHeaderItem.forCSS(String.format("@media (max-width: 640px) { .%1$s {display:none;}}", getMarkupId()+"_revision"), ""));
  //----------- Hides on Mobile ---------------------
    
    //----------- ellipsis bemerkung ---------------------
    response.render(CssContentHeaderItem.forCSS(String.format(".%1$s {max-width:200px;overflow:hidden;text-overflow:ellipsis;}", getMarkupId()+"_bemerkung"), ""));
    //----------- ellipsis bemerkung ---------------------
    
    super.renderHead(response);


  }

  public void reloadTable(AjaxRequestTarget target) {
    // Makes DataTables request the data callback again, which refreshes currentTableData.
    target.appendJavaScript(String.format("$('#%1$s').DataTable().ajax.reload();", getMarkupId()));
  }

  public void redraw(AjaxRequestTarget target) {
    // Redraws from data already loaded in the browser, without calling the data callback.
    target.appendJavaScript(String.format("$('#%1$s').DataTable().draw();", getMarkupId()));
  }

  private void addMenuCallback() {
    add(menuCallback = new AbstractDefaultAjaxBehavior() {

      private static final long serialVersionUID = 1L;

      @Override
      protected void respond(AjaxRequestTarget target) {
        // Link Labels----------
        for (EcoMDCMenu lbl : menus) {
          // Each menu is added as a child, its own and its behaviors' head contributions go into
          // the Ajax response, and it is then re-rendered.
          add(lbl);
          for (Behavior b : lbl.getBehaviors()) {
            b.renderHead(lbl, target.getHeaderResponse());
          }
          lbl.renderHead(target.getHeaderResponse());
          target.add(lbl);
        }
      }
    });
  }

  private String getTableScript() {
    StringBuilder sB = new StringBuilder();
    // Keeps the instance in a page-level variable named after the markup id, so the FixedColumns
    // and select code below can reach it.
    sB.append(String.format("var %1$s_datatable = $('#%1$s').DataTable({", getMarkupId()));
    sB.append(getColumnsConfig());
    sB.append(String.format("searching:%1$s,", Boolean.toString(searching)));
    sB.append(String.format("paging:%1$s,", Boolean.toString(paging)));
    sB.append(String.format("info:%1$s,", Boolean.toString(info)));
    sB.append(String.format("scrollX:%1$s,", Boolean.toString(scrollX)));
    sB.append("select: {style: 'single',info: false, blurable: false},");
    // Sorts by column index 1 descending at first. Index 0 is the menu column, so this is the
    // first configured column.
    sB.append("'aaSorting': [[ 1, 'desc' ]],");
    sB.append("'bJQueryUI': true,");
    if (colreorder) {
      // Reordering is only configured when enabled. With a fixed left column, that first column is
      // kept out of reordering.
      if (leftColumnFixed) {
        sB.append("colReorder:{ fixedColumnsLeft: 1 },");
      } else {
        sB.append(String.format("colReorder:%1$s,", colreorder));
      }
    }
    sB.append(String.format("\"scrollY\":\"%1$s\",", scrollY));
    sB.append(String.format("\"scrollCollapse\":%1$s,", Boolean.toString(scrollCollapse)));
    // DataTables loads rows from this URL and reads them from the "data" property of the reply.
    sB.append(String.format("ajax:'%1$s',", behavior.getCallbackUrl().toString()));
    sB.append("});");
    if (leftColumnFixed) {
      sB.append(String.format("new $.fn.dataTable.FixedColumns(%1$s_datatable,{leftColumns: 1});", getMarkupId()));
    }
    // On selection, posts the selected row indexes under the parameter "indexes", with cmd
    // "click", to clickcallback.
    sB.append(String.format("%1$s_datatable.on( 'select', function ( e, dt, type, indexes ) {Wicket.Ajax.ajax({\"u\":\"" + clickcallback.getCallbackUrl() + "\",\"c\":\"" + getMarkupId() + "\",\"ep\":{'cmd':'click','indexes':indexes}} );})", getMarkupId()));
    return sB.toString();

  }

  public boolean isColreorder() {
    return colreorder;
  }

  public void setColreorder(boolean colreorder) {
    this.colreorder = colreorder;
  }

  @Override
  protected void onInitialize() {
    add(clickcallback = new AbstractDefaultAjaxBehavior() {

      private static final long serialVersionUID = 1L;

      @Override
      protected void respond(AjaxRequestTarget target) {
        Request request = RequestCycle.get().getRequest();
        IRequestParameters params = request.getRequestParameters();
        // The indexes arrive comma-separated and are split one by one.
        String indexes = params.getParameterValue("indexes").toString("");
        String[] sIndexes = indexes.split(",");
        List<String> ret = new ArrayList<String>();
        for (String index : sIndexes) {
          // Row index n is the n-th key of the rows map, in the same iteration order the data
          // callback used to write the rows. Example: index 2 gives the third key.
          ret.add((String) currentTableData.getRows().keySet().toArray()[Integer.valueOf(index)]);
        }
        rowsSelected(ret,target);
      }
    });
    addMenuCallback();
    
    add(behavior = new AbstractDefaultAjaxBehavior() {

      private static final long serialVersionUID = 1L;

      @Override
      protected void respond(final AjaxRequestTarget target) {
        // Fresh data on every load, so later clicks refer to these rows.
        currentTableData = getTableData();
        
        // ----------------- Return Json -----------------
        String js = "<script language='text/javascript'>";
        JSONObject json = new JSONObject();
        JSONArray aaData = new JSONArray();
        Map<String, EcoMDCTableRow> rows = currentTableData.getRows();
        int i = 0;
        for (String key : rows.keySet()) {
          EcoMDCTableRow tdata = rows.get(key);
          JSONArray jsonLine = new JSONArray();
          if (i == rows.keySet().size() - 1) {
            // Add Links
            js += "Wicket.Ajax.ajax({u:'" + menuCallback.getCallbackUrl() + "'});";
            js += "</script>";
          }
          for (EcoMDCTableValue value : tdata.getList()) {
            // Cell values are written in row-list order. They must line up with aoColumns, which
            // has one leading menu column plus one entry per configured column.
            jsonLine.add(value.getValue());
          }
          aaData.add(jsonLine);
          i++;
        }
        json.put("data", aaData);
        // The JSON goes out as UTF-8 text/plain. It is scheduled after the current handler, so the
        // reply body is this JSON rather than a Wicket Ajax response.
        IResource jsonResource = new ByteArrayResource("text/plain", json.toString().getBytes(StandardCharsets.UTF_8));
        IRequestHandler requestHandler = new ResourceRequestHandler(jsonResource, null);
        this.getComponent().getRequestCycle().scheduleRequestHandlerAfterCurrent(requestHandler);
        // ----------------- Return Json -----------------

      }
    });
    super.onInitialize();
  }

  /**
   * Supplies the rows; their map keys are the identifiers later passed to rowsSelected.
   */
  public abstract EcoMDCTableData getTableData();
  /**
   * Receives the keys of the selected rows, resolved from the posted indexes.
   */
  public abstract void rowsSelected(List<String> selectedKeys,AjaxRequestTarget target);

  public void onRowClicked() {

  }

  @Override
  protected void onComponentTag(ComponentTag tag) {
    // Adds the Material table styling and the DataTables class that highlights the sorted column.
    tag.append("class", "mdl-data-table", " ");
    tag.append("class", "order-column", " ");
    super.onComponentTag(tag);
  }

  private String getColumnsConfig() {
    StringBuilder sB = new StringBuilder();
    sB.append("aoColumns:[");
    // A leading unsortable, untitled column with class dataTableMenu comes before the configured
    // columns.
    sB.append("{'bSortable':false, 'sTitle':'','className':'dataTableMenu'},");
    for (EcoMDCColumn column : columns) {
      // Example: markup id "tbl" and column id "revision" give className "tbl_revision", which the
      // CSS in renderHead targets.
      sB.append(String.format("{'sTitle':'%1$s', 'className':'%2$s'},", column.getName(), getMarkupId() + "_" + column.getId()));
    }
    sB.append("],");
    return sB.toString();

  }

  public void setColumns(List<EcoMDCColumn> columns) {
    this.columns = columns;
  }

  public List<EcoMDCColumn> getColumns() {
    return columns;
  }

  public boolean isSearching() {
    return searching;
  }

  public void setSearching(boolean searching) {
    this.searching = searching;
  }

  public boolean isPaging() {
    return paging;
  }

  public void setPaging(boolean paging) {
    this.paging = paging;
  }

  public boolean isInfo() {
    return info;
  }

  public void setInfo(boolean info) {
    this.info = info;
  }

  public boolean isScrollX() {
    return scrollX;
  }

  public void setScrollX(boolean scrollX) {
    this.scrollX = scrollX;
  }

  public String getScrollY() {
    return scrollY;
  }

  public void setScrollY(String scrollY) {
    this.scrollY = scrollY;
  }

  public boolean isScrollCollapse() {
    return scrollCollapse;
  }

  public void setScrollCollapse(boolean scrollCollapse) {
    this.scrollCollapse = scrollCollapse;
  }

  public boolean isLeftColumnFixed() {
    return leftColumnFixed;
  }

  public void setLeftColumnFixed(boolean fixed) {
    this.leftColumnFixed = fixed;
  }

}
