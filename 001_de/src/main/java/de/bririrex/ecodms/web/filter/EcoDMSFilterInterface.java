/*
 * Sets out what the click behavior and dialog need from any filter component: selected ids,
 * display value, query and save lines, the column id and the operator.
 */
package de.bririrex.ecodms.web.filter;

import java.io.Serializable;
import java.util.List;

public interface EcoDMSFilterInterface extends Serializable {
	public String getItemId();
	public String getValue();
	public List<String> getSelectedItems();
	public void setItemId(String id);
	public void addItemId(String id);
	public String getFilterLine();
	public String getSaveLine();
	public void setFilterId(String id);
	public void setOperator(String op);
	public String getOperator();

}
