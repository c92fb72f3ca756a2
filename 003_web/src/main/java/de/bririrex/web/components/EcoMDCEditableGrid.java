/*
 * Renders an editable Material-style data table: a header row of column titles, one row per
 * provider item with an editable cell panel or a plain label per column, and optional per-row
 * delete and footer add buttons. The settings are stored by the constructor and can be changed
 * through the setters. They are resolved in onInitialize, which builds the component tree once.
 * Add and remove clicks change the data provider and then redraw the whole panel over Ajax, so the
 * DataView reads the provider again. renderHead adds a script that keeps the sticky header aligned
 * with the horizontally scrolled body.
 */
package de.bririrex.web.components;

import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.wicketstuff.egrid.column.AbstractEditablePropertyColumn;
import org.wicketstuff.egrid.column.EditableCellPanel;
import org.wicketstuff.egrid.provider.IEditableDataProvider;

public class EcoMDCEditableGrid<T, S> extends Panel {
	private static final long serialVersionUID = 1L;
	private long size;
	private String title;
	private List<AbstractEditablePropertyColumn<T, S>> columns;
	private IEditableDataProvider<T, S> dataProvider;
	/**
	 * Defaults to true in the constructor; onInitialize forces it to false when the grid or its
	 * parent is disabled or read-only.
	 */
	private boolean addButton;
	private boolean readOnly;
	private boolean deleteButton;
	private Class<T> clazz;
	private boolean addLabel;
	private boolean resizeable;
	/**
	 * Pixel width per column for a resizeable table; a value below 250 is raised to 250 when the
	 * tag is rendered, and the field keeps the raised value.
	 */
	private int resizemultiplier;

	private static final String CSS = "static_webcomponents/css/ecoEditableGrid.css";

	public EcoMDCEditableGrid(String id, String title, List<AbstractEditablePropertyColumn<T, S>> columns,
			IEditableDataProvider<T, S> dataProvider, long rowsPerPage, Class<T> clazz, boolean addLabel) {
		// Delegates with resizing off and a multiplier of 0, so the table width is not set here.
		this(id, title, columns, dataProvider, rowsPerPage, clazz, addLabel, false, 0);
	}

	/**
	 * 
	 * @param resizemultiplier will be used to multiply resize the table width by provided multiplier times number of columns 
	 */
	public EcoMDCEditableGrid(String id, String title, List<AbstractEditablePropertyColumn<T, S>> columns,
			IEditableDataProvider<T, S> dataProvider, long rowsPerPage, Class<T> clazz, boolean addLabel, boolean resizeable, int resizemultiplier) {
		super(id);
		// A markup id and placeholder tag are needed because onAdd and onRemove redraw this panel
		// through target.add(this).
		setOutputMarkupId(true);
		setOutputMarkupPlaceholderTag(true);
		// The provider size is read only once, at construction.
		size = dataProvider.size();
		this.title = title;
		this.columns = columns;
		this.dataProvider = dataProvider;
		this.addButton = true;
		this.readOnly = false;
		this.deleteButton = true;
		this.clazz = clazz;
		this.addLabel = addLabel;
		this.resizeable = resizeable;
		this.resizemultiplier = resizemultiplier;
	}
	
	@Override
	public void renderHead(IHeaderResponse response) {
		//If you move sticky header in responsive material data table you need to move the header as well to not have header not aligned with contents 
		if(get("dataTableMainContainer") != null && get("dataTableMainContainer").isVisibilityAllowed()) {
			// The header offset is the negated scroll position plus 3, so scrolling the body 100px
			// left sets the header's left to -97px.
			response.render(OnDomReadyHeaderItem.forScript(
					String.format("$('#%1$s').scroll(function(){"
							+ "var s = $('#%1$s').scrollLeft();"
							+ "s = s*-1; "
							+ "s = s+3;"
							+ "var header = $('#%1$s').find('.eco-mdc-data-table__header').first();"
							+ "header.css('left',s+'px');});" 
							, get("dataTableMainContainer").getMarkupId())));
		}
		super.renderHead(response);
		response.render(CssReferenceHeaderItem.forUrl(CSS));
	}

	/**
	 * Only has an effect if called before onInitialize, which reads the flag once when building
	 * the buttons.
	 */
	public void enableAddButton(boolean add) {
		addButton = add;
	}

	public void enableDeleteButton(boolean delete) {
		deleteButton = delete;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Redrawing the whole panel makes the DataView fetch its rows from the provider again, so the
	 * removed item disappears.
	 */
	public void onRemove(T item, AjaxRequestTarget target) {
		dataProvider.remove(item);
		target.add(this);
	}

	public void onAdd(AjaxRequestTarget target) {
		try {
			// Requires clazz to have an accessible no-argument constructor; if instantiation
			// throws, nothing is added but the panel is still redrawn.
			dataProvider.add(clazz.newInstance());
		} catch (Exception e) {
		}
		target.add(this);
	}

	@Override
	protected void onInitialize() {
		// A disabled parent makes the grid read-only, but an explicit setReadOnly(true) is never
		// undone here.
		if(getParent()!=null && !readOnly) {
			readOnly = !getParent().isEnabled();
		}
		// A disabled or read-only grid loses both buttons and turns resizing on when it has more
		// than one column, even if it was built with resizeable false.
		if (!isEnabled() || readOnly) {
			addButton = false;
			deleteButton = false;
			if(columns.size()>1) {
				resizeable = true;
			}
		}
	    // A single column (or none) never resizes; this check runs after the read-only branch, so
	    // it wins.
	    if(columns.size()<=1) {
	    	resizeable = false;
	    }

		WebMarkupContainer dataTableMainContainer = new WebMarkupContainer("dataTableMainContainer") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag) {
				super.onComponentTag(tag);
				// A null or single-column list stretches the container to 100% width, appended
				// after any existing style.
				if (columns == null || columns.size() == 1) {
					String style = (String) tag.getAttributes().get("style");
					String newStyle = "width: 100%;";
					if(style == null) {
						style = newStyle;
					}else {
						style = style + " " + newStyle;
					}
					tag.getAttributes().put("style", style);
				}
			}
		};
		add(dataTableMainContainer);

		// The child mirrors the panel's visibility and enabled state; renderHead checks this
		// visibility before adding its scroll script.
		dataTableMainContainer.setVisibilityAllowed(isVisibilityAllowed());
		dataTableMainContainer.setEnabled(isEnabled());
		
		WebMarkupContainer dataTableContainer = new WebMarkupContainer("dataTableContainer") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag) {
				super.onComponentTag(tag);
				// The width is the multiplier times the column count: a multiplier of 0 with 3
				// columns becomes 250 × 3 = 750px, and 300 with 4 columns gives 1200px.
				if(resizeable && columns != null && columns.size()>1) {
					if(resizemultiplier < 250) {
						resizemultiplier = 250;
					}
					String myClass = (String) tag.getAttributes().get("class");
					String newClass = "mdc-data-table-resizeable";
					if(!EcoMDCEditableGrid.this.isEnabled() || readOnly) {
						newClass = newClass + " mdc-data-table-readonly";
					}
					if(myClass == null) {
						myClass = newClass;
					}else {
						myClass = myClass + " " +newClass;
					}
					tag.getAttributes().put("class", myClass);
					
					//Now add custom style
					int newWidth = resizemultiplier * columns.size();
					String style = (String) tag.getAttributes().get("style");
					String newStyle = "width: " + newWidth + "px !important";
					if(style == null) {
						style = newStyle;
					}else {
						style = style + " " + newStyle;
					}
					tag.getAttributes().put("style", style);
				}else if(!EcoMDCEditableGrid.this.isEnabled() || readOnly){
					String myClass = (String) tag.getAttributes().get("class");
					String newClass = "mdc-data-table-readonly";
					if(myClass == null) {
						myClass = newClass;
					}else {
						myClass = myClass + " " +newClass;
					}
					tag.getAttributes().put("class", myClass);
				}
			}
		};
		dataTableContainer.setOutputMarkupId(true);
		dataTableContainer.setOutputMarkupPlaceholderTag(true);

		Label lbl = new Label("mdcDataTableLabel", Model.of(title));
		lbl.setOutputMarkupId(true);
		// The visible title label can be hidden, but the table's aria-label below still carries
		// the title.
		if (!addLabel) {
			lbl.setVisible(false);
		}
		dataTableMainContainer.add(lbl);

		WebMarkupContainer dataTable = new WebMarkupContainer("dataTable");
		dataTable.add(new AttributeAppender("aria-label", Model.of(title)));
		dataTableContainer.add(dataTable);

		ListView<AbstractEditablePropertyColumn<T, S>> tableHeader = new ListView<AbstractEditablePropertyColumn<T, S>>(
				"tableHeaderRepeater", columns) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(ListItem<AbstractEditablePropertyColumn<T, S>> item) {
				// Each column's display model supplies both the header text and its hover tooltip.
				Label l = new Label("tableHeader", item.getModel().getObject().getDisplayModel());
				l.add(new AttributeModifier("title", item.getModel().getObject().getDisplayModel()));
				item.add(l);
			}
		};

		DataView<T> dataView = new DataView<T>("tableRow", dataProvider) {
			private static final long serialVersionUID = 1L;
			// Counts every row populated over the DataView's lifetime and is never reset, so it
			// keeps rising across redraws; it is used only as a markup-id suffix.
			private int currentRow = 0;

			protected void populateItem(Item<T> item) {
				final T dat = item.getModelObject();

				WebMarkupContainer deleteCell = new WebMarkupContainer("deleteCell");

				// The delete cell is hidden only when both buttons are off, so when just the add
				// button shows, the empty cell keeps the columns aligned with the footer.
				if (!deleteButton && !addButton) {
					deleteCell.setVisibilityAllowed(false);
				}
				deleteCell.add(new EcoMDCAjaxLink<Void>("delButton") {
					private static final long serialVersionUID = 1L;

					@Override
					public void onClick(AjaxRequestTarget target) {
						// Removes the row object captured when this row was populated.
						EcoMDCEditableGrid.this.onRemove(dat, target);
						super.onClick(target);
					}
				}.setVisibilityAllowed(deleteButton));
				item.add(deleteCell);

				RepeatingView repeatingView = new RepeatingView("tableCell");
				for (int i = 0; i < columns.size(); i++) {
					String childId = repeatingView.newChildId();
					// A column that returns a panel with an editable component gets that component
					// bound to the row's property; otherwise the cell falls back to a read-only
					// label bound to the same property expression.
					EditableCellPanel panel = columns.get(i).getEditableCellPanel(childId);
					if (panel != null && panel.getEditableComponent() != null) {
						IModel<T> mod = new PropertyModel<T>(dat, columns.get(i).getPropertyExpression());
						panel.getEditableComponent().setDefaultModel(mod);
						// The row counter is appended to keep ids distinct across rows, so an
						// editor with markup id "amount" in the third populated row becomes
						// "amount2".
						panel.getEditableComponent()
								.setMarkupId(panel.getEditableComponent().getMarkupId() + String.valueOf(currentRow));

						if (!EcoMDCEditableGrid.this.isEnabled() || readOnly) {
							panel.getEditableComponent().setEnabled(false);
						}

						// Minimum widths are chosen by editor type; other editor types get no
						// style.
						Object c = panel.getEditableComponent();
						if (c instanceof EcoMDCDateTimePicker) {
							panel.add(new AttributeModifier("style", "min-width: 160px;"));
						}else if(c instanceof EcoMDCSwitch) {
							panel.add(new AttributeModifier("style", "min-width: 64px;"));
						}else if(c instanceof EcoMDCTextfield) {
							panel.add(new AttributeModifier("style", "min-width: 180px;"));
						}
						repeatingView.add(panel);
					} else {
						Label lbl = new Label(repeatingView.newChildId(), new PropertyModel(dat,
								columns.get(i).getPropertyExpression()));
						repeatingView.add(lbl);
					}
				}
				item.add(repeatingView);
				currentRow++;
			}
		};

		dataTable.add(tableHeader);
		dataTable.add(dataView);

		WebMarkupContainer addCell = new WebMarkupContainer("addCell");
		addCell.add(new EcoMDCAjaxLink<Void>("addButton") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				EcoMDCEditableGrid.this.onAdd(target);
				super.onClick(target);
			}
		}.setVisibilityAllowed(addButton));
		// The footer cell follows the same rule as the per-row delete cell, which keeps the column
		// counts equal.
		if (!deleteButton && !addButton) {
			addCell.setVisibilityAllowed(false);
		}
		dataTable.add(addCell);

		dataTableMainContainer.add(dataTableContainer);
		// The parent's onInitialize runs only after all children have been added.
		super.onInitialize();
	}
}
