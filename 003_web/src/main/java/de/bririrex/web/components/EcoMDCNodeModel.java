package de.bririrex.web.components;

import org.apache.wicket.model.IModel;

public class EcoMDCNodeModel implements IModel<EcoMDCNodeData> {

	private static final long serialVersionUID = 1L;
	
	private EcoMDCNodeData node = null;
	
	public EcoMDCNodeModel(EcoMDCNodeData node) {
		this.node = node;
	}
	/**
	 * Keeps the reference: the node is the model's only copy, so it must outlive the request.
	 */
	@Override
	public void detach() {

	}

	@Override
	public EcoMDCNodeData getObject() {

		return node;
	}

	@Override
	public void setObject(EcoMDCNodeData object) {
		this.node = object;

	}

}
