/*
 * Shows one level of a node tree as a list, with a breadcrumb bar and a search field. onInitialize
 * builds the list and breadcrumb from the root, or from the parent of the first selected node.
 * Clicking a folder icon or a breadcrumb entry, or typing a search, rebuilds the list through
 * addNodeEntries and the breadcrumb through addNavEntries, then re-renders their containers over
 * Ajax. The selection is kept in selectedNodes, as one node or several depending on
 * multiSelection, and is shown as a CSS class when rows are populated. Scrolling the list
 * container makes the current folderList add its next items.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;

public class EcoMDCTreeView extends Panel implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	/**
	 * Written with the panel when it is serialized, so it is still set after deserialization.
	 */
	private EcoMDCNode<? extends EcoMDCNodeData> nodes;
	/**
	 * Both containers are the Ajax targets; their list and breadcrumb children are swapped with
	 * addOrReplace on every rebuild, while the containers themselves stay.
	 */
	private WebMarkupContainer folderListContainer;
	private WebMarkupContainer folderNavContainer;
	private RepeatingView folderNavEntryList;
	/**
	 * currentSearchText seeds the search field's model; lastSearchText is what onUpdate compares
	 * against to detect a change, so it starts as "" and an untouched empty field counts as
	 * unchanged.
	 */
	private String currentSearchText;
	private String lastSearchText = "";
	private EcoMDCTextfield<String> searchField;
	/**
	 * Boundary markers handed to every new EcoMDCQuickView built in addNodeEntries.
	 */
	private WebMarkupContainer listStart;
	private WebMarkupContainer listEnd;
	private List<EcoMDCNode<? extends EcoMDCNodeData>> selectedNodes = new ArrayList<EcoMDCNode<? extends EcoMDCNodeData>>();
	private boolean multiSelection = false;
	/**
	 * Reassigned by each addNodeEntries call; the scroll behaviour reads this field when the event
	 * fires, so it always pages the list shown last.
	 */
	EcoMDCQuickView<EcoMDCNode<? extends EcoMDCNodeData>> folderList;

	public EcoMDCTreeView(String id, EcoMDCNode<? extends EcoMDCNodeData> nodes) {
		super(id);
		this.nodes = nodes;
	}

	public void setAllowMultiSelection(boolean multiSelection) {
		this.multiSelection = multiSelection;
	}

	@Override
	protected void onInitialize() {

		listStart = new WebMarkupContainer("liststart");
		listEnd = new WebMarkupContainer("listend");

		listStart.setOutputMarkupId(true);
		listEnd.setOutputMarkupId(true);

		// Placeholder tags keep an element with the markup id in the page even while a marker is
		// invisible, so Ajax can show it again later.
		listStart.setOutputMarkupPlaceholderTag(true);
		listEnd.setOutputMarkupPlaceholderTag(true);

		folderListContainer = new WebMarkupContainer("folderListContainer");
		folderListContainer.setOutputMarkupId(true);
		folderListContainer.setOutputMarkupPlaceholderTag(true);

		folderListContainer.add(listStart);
		folderListContainer.add(listEnd);

		folderListContainer.add(new EcoWebAjaxComponentScrollEventBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onScroll(AjaxRequestTarget target) {
				addItemsForNextPage(folderList);
			}

		});

		folderNavContainer = new WebMarkupContainer("folderNavContainer");
		folderNavContainer.setOutputMarkupId(true);

		// A node selected before the panel is initialized makes the view open at the folder that
		// contains it, not at the root.
		if (selectedNodes == null || selectedNodes.isEmpty()
				|| selectedNodes.get(0) == null) {
			addNodeEntries(nodes);
			addNavEntries(nodes);
		} else {
			addNodeEntries(selectedNodes.get(0).getParent());
			addNavEntries(selectedNodes.get(0).getParent());
		}

		add(folderListContainer);

		addSearch();

		add(folderNavContainer);

		super.onInitialize();
	}

	public void unselectNode(EcoMDCNode<? extends EcoMDCNodeData> node) {
		selectedNodes.remove(node);
	}

	/**
	 * With multiSelection a click toggles: selecting A, then B, then A again leaves [B]. Without
	 * it the list always holds just the last node.
	 */
	public void setSelectedNode(EcoMDCNode<? extends EcoMDCNodeData> node) {
		if (multiSelection) {
			if (!selectedNodes.contains(node)) {
				selectedNodes.add(node);
			} else {
				unselectNode(node);
			}
		} else {
			selectedNodes.clear();
			selectedNodes.add(node);
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change the selection.
	 */
	public List<EcoMDCNode<? extends EcoMDCNodeData>> getSelectedNodes() {
		return selectedNodes;
	}

	/**
	 * Uses the node selected last as the reference point.
	 */
	public void updateSelected() {
		if (!selectedNodes.isEmpty()) {
			updateSelected(selectedNodes.get(selectedNodes.size() - 1));
		} else {
			updateSelected(null);
		}
	}

	/**
	 * Shows the folder containing current, or current itself when it has no parent; only rebuilds
	 * the components, so the caller must add the containers to an Ajax target.
	 */
	public void updateSelected(EcoMDCNode<? extends EcoMDCNodeData> current) {
		if (selectedNodes == null || selectedNodes.isEmpty() || current == null) {
			addNodeEntries(nodes);
			addNavEntries(nodes);
		} else {
			if (current.getParent() != null) {
				addNodeEntries(current.getParent());
				addNavEntries(current.getParent());
			} else {
				addNodeEntries(current);
				addNavEntries(current);
			}
		}
	}

	private void addSearch() {
		searchField = new EcoMDCTextfield<String>("eco-folder-search",
				getString("search"), Model.of(currentSearchText))
				.setFullWidth(true).setHasClearButton(true);
		searchField.setOutputMarkupId(true);
		searchField.add(new OnChangeAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			protected void onUpdate(AjaxRequestTarget target) {
				String searchFor = getComponent().getDefaultModelObjectAsString();
				// Whitespace-only input counts as empty. Typing "ab" and then "ab " searches
				// again, with the trailing space kept for matching.
				if (!searchFor.trim().isEmpty() && !searchFor.equals(lastSearchText)) {
					// not empty and changed
					// search and update treeview
					EcoMDCNode<? extends EcoMDCNodeData> snode = searchNodes(searchFor);
					addNodeEntries(snode);
					// A null node leaves the breadcrumb with only its home entry.
					addNavEntries(null);
					target.add(folderNavContainer);
					target.add(folderListContainer);
				} else if (searchFor.trim().isEmpty() && !searchFor.equals(lastSearchText)) {
					// empty and changed
					// load from original treenodes
					addNodeEntries(nodes);
					addNavEntries(null);
					target.add(folderNavContainer);
					target.add(folderListContainer);
				}
				// Updated in every case, so the next event is compared with this text.
				lastSearchText = searchFor;
			}
		});
		add(searchField);
	}

	/**
	 * Collects matches from any depth as direct children of one new node that carries the root's
	 * comparator; the casts only bridge the wildcard types.
	 */
	private EcoMDCNode<? extends EcoMDCNodeData> searchNodes(String text) {
		@SuppressWarnings("unchecked")
		EcoMDCNode<EcoMDCNodeData> newNode = new EcoMDCNode<EcoMDCNodeData>(
				(java.util.Comparator<? super EcoMDCNode<EcoMDCNodeData>>) (java.util.Comparator<?>) nodes.getComparator());
		searchChildNodes(nodes, text, newNode);
		return newNode;
	}

	@SuppressWarnings("unchecked")
	private void searchChildNodes(EcoMDCNode<? extends EcoMDCNodeData> mnodes, String text,
			EcoMDCNode<EcoMDCNodeData> newNode) {
		for (EcoMDCNode<? extends EcoMDCNodeData> node : mnodes.getChildren()) {
			// Case-insensitive substring match on the name. Recursion continues below a matching
			// node, so a matching folder and its matching descendants both appear.
			if (node.getData()
					.getName()
					.toLowerCase()
					.contains(text.toLowerCase())) {
				newNode.addChild((EcoMDCNode<EcoMDCNodeData>) node);
			}
			searchChildNodes(node, text, newNode);
		}
	}

	/**
	 * Builds a new list view over a provider for node and replaces the previous one, so earlier
	 * rows and their state are dropped.
	 */
	private void addNodeEntries(EcoMDCNode<? extends EcoMDCNodeData> node) {
		EcoMDCNodeDataProvider provider = new EcoMDCNodeDataProvider(node);
		folderList = new EcoMDCQuickView<EcoMDCNode<? extends EcoMDCNodeData>>("folderList",
				provider, new EcoMDCQuickReuseIfModelsEqualStrategy(), 100, listStart,
				listEnd) {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			@Override
			protected void populate(
					Item<EcoMDCNode<? extends EcoMDCNodeData>> item) {
				addEntry(item, item.getModelObject());
				item.add(new AjaxEventBehavior("click") {
					private static final long serialVersionUID = 1L;

					@Override
					protected void onEvent(AjaxRequestTarget target) {
						// folderClicked is empty here; a subclass override decides what a row
						// click does.
						folderClicked(target, item.getModelObject());
					}
				});
			}
		};
		folderList.setOutputMarkupId(true);
		folderListContainer.addOrReplace(folderList);
	}

	private WebMarkupContainer addNavOnClick(final EcoMDCNode<? extends EcoMDCNodeData> node,
			String name) {
		// Takes its child id from the current folderNavEntryList, so addNavEntries must create
		// that view before calling this.
		WebMarkupContainer row = new WebMarkupContainer(folderNavEntryList.newChildId());
		row.add(new EcoMDCAjaxLink<Void>("folderNavEntry") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Resetting both texts makes the next typed search count as a change.
				lastSearchText = "";
				currentSearchText = "";
				addNodeEntries(node);
				addNavEntries(node);
				target.appendJavaScript(
						new StringBuilder("$('#").append(folderListContainer.getMarkupId())
								.append("').hide().show(250);").toString());
				target.add(folderListContainer);
				target.add(folderNavContainer);
				searchField.clearInput(target);
			}

		}.add(new Label("folderNavEntryName", name)));
		folderNavEntryList.add(row);
		return row;
	}

	private void addNavEntries(final EcoMDCNode<? extends EcoMDCNodeData> node) {
		folderNavEntryList = new RepeatingView("folderNavEntryList");
		ArrayList<EcoMDCNode<? extends EcoMDCNodeData>> navList = new ArrayList<EcoMDCNode<? extends EcoMDCNodeData>>();

		// The home entry comes first and always leads back to the full tree.
		addNavOnClick(nodes, getString("home") + " >");
		EcoMDCNode<? extends EcoMDCNodeData> cursor = node;
		// A null node, or one without data, gets only the home entry.
		if (cursor == null || cursor.getData() == null) {
			// nothing to do
		} else {
			// Walks up the parents, stopping at a null parent or id "root", and prepends each one.
			// For c under b under a under root, navList is [a, b] and the bar reads "Home >",
			// "a>", "b>", then "c" disabled.
			while ((cursor = cursor.getParent()) != null && cursor.getId()
					.compareTo("root") != 0) {
				navList.add(0, cursor);
			}

			for (EcoMDCNode<? extends EcoMDCNodeData> navNode : navList) {
				addNavOnClick(navNode, new StringBuilder(String.valueOf(navNode.getData()
						.getName())).append(">")
						.toString());
			}
			// The current node closes the bar, with its link marked disabled.
			addNavOnClick(node, node.getData()
					.getName()).get("folderNavEntry")
					.add(AttributeModifier.append("disabled", "disabled"));
		}
		folderNavContainer.addOrReplace(folderNavEntryList);

	}

	public void folderClicked(AjaxRequestTarget target,
			EcoMDCNode<? extends EcoMDCNodeData> node) {

	}

	private void addEntry(
			Item<EcoMDCNode<? extends EcoMDCNodeData>> row,
			EcoMDCNode<? extends EcoMDCNodeData> node) {

		// A node counts as a folder when it has children; only the icon opens it, while a click on
		// the row goes through folderClicked.
		if (!node.getChildren()
				.isEmpty()) {
			// is folder
			Label folderOpen = new Label("folderIcon", "keyboard_arrow_right");
			row.add(folderOpen);
			row.add(new Label("folderLabel", node.getData()
					.getName()));

			folderOpen.add(new AjaxEventBehavior("click") {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onEvent(AjaxRequestTarget target) {
					if (node != null && !node.getChildren()
							.isEmpty()) {
						// this item is a folder
						addNodeEntries(node);
						target.appendJavaScript(
								new StringBuilder("$('#").append(
										folderListContainer.getMarkupId())
										.append("').hide().show(250);")
										.toString());
						target.add(folderListContainer);
						addNavEntries(node);
						target.add(folderNavContainer);

						lastSearchText = "";
						currentSearchText = "";
						searchField.clearInput(target);
					}
				}
			});

		} else {
			// is file
			row.add(new Label("folderLabel", node.getData()
					.getName()));
			// An empty icon label still gives the markup's folderIcon element a component.
			row.add(new Label("folderIcon", ""));
		}
		// Selection is applied only when a row is populated, so it appears after the list is
		// rebuilt or re-rendered.
		if (isSelected(node)) {
			row.add(AttributeModifier.append("class", "selectedNode"));
		}
	}

	/**
	 * Uses List.contains, so the match goes by the node's equals.
	 */
	public boolean isSelected(EcoMDCNode<? extends EcoMDCNodeData> node) {
		return selectedNodes.contains(node);
	}

}
