/*
 * Exposes the sorted children of one wrapped node to a Wicket repeater: size() reports the child
 * count, and iterator() returns one page of those children as a sublist view.
 */
package de.bririrex.web.components;

import java.util.Iterator;

import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class EcoMDCNodeDataProvider implements IDataProvider<EcoMDCNode<? extends EcoMDCNodeData>>{

	private static final long serialVersionUID = 1L;
	
	private EcoMDCNode<? extends EcoMDCNodeData> node = null;

	public EcoMDCNodeDataProvider(EcoMDCNode<? extends EcoMDCNodeData> node) {
		this.node = node;
	}
	@Override
	public void detach() {}

	@Override
	public Iterator<? extends EcoMDCNode<? extends EcoMDCNodeData>> iterator(long first, long count) {
		
		int listsize = node.getSortedChildren().size();
		
		// Clamps the page to the end of the list: with 7 children, first 5 and count 5, count
		// becomes 2 and the sublist spans indexes 5 to 7.
		if(first + count > listsize)
			count = listsize - first;
		
		return this.node.getSortedChildren().subList((int)first, (int)(first + count)).iterator();
	}

	@Override
	public long size() {
		
		if(node == null)
			return 0;
		
		return this.node.getSortedChildren().size();
	}

	@Override
	public IModel<EcoMDCNode<? extends EcoMDCNodeData>> model(
			EcoMDCNode<? extends EcoMDCNodeData> object) {
		return Model.of(object);
	}

	
	
}
