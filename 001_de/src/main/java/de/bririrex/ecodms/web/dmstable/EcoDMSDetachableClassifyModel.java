/*
 * Wraps a table row in a detachable model whose load returns the row kept in its field, so
 * detaching never refetches it.
 */
package de.bririrex.ecodms.web.dmstable;

import de.bririrex.web.components.EcoMDCTableRow;

import org.apache.wicket.model.LoadableDetachableModel;

public class EcoDMSDetachableClassifyModel extends LoadableDetachableModel<EcoMDCTableRow> {
	private static final long serialVersionUID = 1L;
	private EcoMDCTableRow row;
	
	public EcoDMSDetachableClassifyModel(EcoMDCTableRow row) {
		this.row = row;
	}
	
	@Override
	protected EcoMDCTableRow load() {
		return row;
	}

}
