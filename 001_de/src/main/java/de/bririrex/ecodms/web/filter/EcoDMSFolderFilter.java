/*
 * Lets the user pick one or more folders in a tree and turns the picks into query and save
 * strings. A click in the tree selects the node, calls this filter's overridable folderClicked
 * hook and re-renders the tree. The selection then feeds getValue (display names),
 * getSelectedItems (ids), getFilterLine (query terms built from filterId and operator) and
 * getSaveLine (a delimited record).
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCNode;
import de.bririrex.web.components.EcoMDCNodeData;
import de.bririrex.web.components.EcoMDCTreeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;

public class EcoDMSFolderFilter extends EcoDMSFilter {

	private static final long serialVersionUID = 1L;
	private EcoMDCNode<? extends EcoMDCNodeData> nodes;
	private EcoMDCTreeView treeView;
	private String filterId;
	private boolean addOperations = false;
	private boolean multiselection = false;

	public EcoDMSFolderFilter(String id, String label, EcoMDCNode<? extends EcoMDCNodeData> nodes, final boolean multiselection, boolean addOperations) {
		super(id);
		this.nodes = nodes;
		this.label = label;
		this.addOperations = addOperations;
		this.multiselection = multiselection;
		
		// The tree's override records the clicked node as selected before this filter's hook runs,
		// so the hook already sees the new selection.
		treeView = new EcoMDCTreeView("folderTree", nodes) {

			private static final long serialVersionUID = 1L;

			@Override
			public void folderClicked(AjaxRequestTarget target, EcoMDCNode<? extends EcoMDCNodeData> folder) {
		        setSelectedNode(folder);
		        updateSelected(folder);
				EcoDMSFolderFilter.this.folderClicked(target, folder);
				
				super.folderClicked(target, folder);
				target.add(EcoDMSFolderFilter.this.treeView);

			}

		};
		// Markup id and placeholder tag let the Ajax response in the click handler re-render the
		// tree.
		this.treeView.setOutputMarkupId(true);
		this.treeView.setOutputMarkupPlaceholderTag(true);
		this.treeView.setAllowMultiSelection(multiselection);
	}

	public List<EcoMDCNode<? extends EcoMDCNodeData>> getSelectedNode() {
		return treeView.getSelectedNodes();
	}

	@Override
	protected void onInitialize() {
		// The third operator button is labelled "with subfolders" and uses "ilike", which
		// getFilterLine expands to descendant ids.
		if (addOperations) 
		{
			addCheckBoxButton("=","=");
			addCheckBoxButton("&ne;","!=");
			addCheckBoxButton(getString("with_subfolders"), "ilike");
		}
		add(treeView);
		super.superOnInitialize();
	}

	/**
	 * Joins the selected names with " / " and marks subfolder operators with " >>"; for example,
	 * folders A and B with "ilike" give "A / B >>".
	 */
	@Override
	public String getValue() {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(EcoMDCNode<? extends EcoMDCNodeData> node: treeView.getSelectedNodes())
		{
			if (i > 0) {
				sb.append(" / ");
			}
			sb.append(node.getData().getName());
			i++;
		}
		if ("ilike".equals(operator) || "not ilike".equals(operator)) {
			return sb.toString() + " >>";
		}
		return sb.toString();
	}
	
	public void setValue(String key) {
		// Looks the key up in the whole node tree and selects the node found.
		EcoMDCNode<? extends EcoMDCNodeData> selectedNode = nodes.findNode(key);
		if (treeView != null) {
			treeView.setSelectedNode(selectedNode);	
		} 
		
			}
			public void setItemId(String id) {
		EcoMDCNode<? extends EcoMDCNodeData> selectedNode = nodes.findNode(id);
		if (treeView != null) 
		{
			treeView.setSelectedNode(selectedNode);	
		}
		

	}

	/**
	 * Name of the first selected node, or null when nothing is selected.
	 */
	public String getItemId() {
		
		if (!treeView.getSelectedNodes().isEmpty()) 
		{
			return treeView.getSelectedNodes().get(0).getData().getName();
		}
		return null;
	}
	
	public void folderClicked(AjaxRequestTarget target, EcoMDCNode<? extends EcoMDCNodeData> folder)
	{
		
	}

	@Override
	public List<String> getSelectedItems() {
		List<String> values = new ArrayList<String>();
		
		for(EcoMDCNode<? extends EcoMDCNodeData> node: treeView.getSelectedNodes())
		{
			values.add(node.getData().getId());
		}
		return values;
	}
	
	public void setFilterId(String id) {
		this.filterId = id;

	}

	/**
	 * Returns null when nothing is selected. For "ilike", an "id.%" pattern for each id comes
	 * first, then the plain ids. Terms are joined with AND for "!=" and with OR otherwise.
	 * Example: filterId f, operator ilike, ids 3 and 5 give (f ilike '3.%' OR f ilike '5.%' OR f
	 * ilike '3' OR f ilike '5').
	 */
	@Override
	public String getFilterLine() {
		StringBuilder buf = new StringBuilder();
		List<String> items = getSelectedItems();
		List<String> newItemList = new ArrayList<String>();
		
		if(items.isEmpty())
			return null;
		// with subfolders: also match the ids of all descendant folders
		if (this.operator.equals("ilike")) 
		{
			for (String item : items) 
			{
				newItemList.add(item + ".%");
			}
		}
		newItemList.addAll(items);
			
			buf.append("(");
			int i = 0;
			for (String item : newItemList) 
			{
				if (i > 0)
				{
					buf.append("!=".equals(this.operator) ? " AND " : " OR ");
				}
				buf.append(this.filterId);
				buf.append(" ");
				buf.append(this.operator);
				buf.append(" '");
				buf.append(item);
				buf.append("'");
				i++;
			}
			buf.append(")");

		return buf.toString();
	}


	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * No text input is built; the tree is the input for this filter.
	 */
	@Override
	protected Component getInputField(String childId) {
		return null;
	}
	
	public void addItemId(String id) {
		setItemId(id);

	}
	
	
	/**
	 * Writes one record per selected node. Records are separated by the object replacement
	 * character, and fields by the replacement character: label, operator (prefixed "or " after
	 * the first record), folder name and folder id.
	 */
	public String getSaveLine() {
		final StringBuilder sb = new StringBuilder();
		int i = 0;
		for(EcoMDCNode<? extends EcoMDCNodeData> node: treeView.getSelectedNodes())
		{
			
			if (i > 0) {
				sb.append(EcoHelper.getObjectReplacementCharacter());
			}

			
			sb.append(label);
			sb.append(EcoHelper.getReplacementCharacter());
			if (i > 0) {
				sb.append("or ");
			}
			sb.append(operator);
			sb.append(EcoHelper.getReplacementCharacter());
			sb.append(node.getData().getName());
			sb.append(EcoHelper.getReplacementCharacter());
			sb.append(node.getData().getId());
			i++;
		}
		return sb.toString();
	}
}
