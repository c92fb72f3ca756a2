package de.bririrex.web.components;

import org.apache.wicket.model.IModel;

public class EcoMDCNodeModel implements IModel<EcoMDCNodeData> {

	private static final long serialVersionUID = 1L;
	
	private EcoMDCNodeData node = null;
	
	public EcoMDCNodeModel(EcoMDCNodeData node) {
		this.node = node;
	}
	/**
	 * Drops the reference, so getObject returns null after detach until setObject is called.
	 */
	@Override
	public void detach() {
		node = null;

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
