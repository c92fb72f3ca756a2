/*
 * Holds one search-filter condition: a field name, its column descriptor, an operator and a value.
 * Every string passes through EcoHelper.escapeValue both when it is stored and when it is read,
 * and addValue lets one condition carry several values joined by the EcoHelper.getByteOrderMark()
 * separator.
 */
package de.bririrex.ecodms.client;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCColumn;

import java.io.Serializable;

public class EcoDMSFilterEntry  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private EcoMDCColumn column;
	private String operator;  
	/**
	 * Starts empty so the first addValue call stores its argument directly; that first value is
	 * escaped only when getValue reads it.
	 */
	private String value = new String();

	public EcoDMSFilterEntry(String name, EcoMDCColumn column, String operator, String value) {
		setName(EcoHelper.escapeValue(name));
		setColumn(column);
		setOperator(EcoHelper.escapeValue(operator));
		setValue(EcoHelper.escapeValue(value));
	}

	public String getName() {
		return EcoHelper.escapeValue(name);
	}
	public void setName(String name) {
		this.name = EcoHelper.escapeValue(name);
	}
	public EcoMDCColumn getColumn() {
		return column;
	}
	public void setColumn(EcoMDCColumn column) {
		this.column = column;
	}
	public String getOperator() {
		return EcoHelper.escapeValue(operator);
	}
	public void setOperator(String operator) {
		this.operator = EcoHelper.escapeValue(operator);
	}
	public void addValue(String value) {
		if(this.value.isEmpty()) {
			this.value = value;
		} else {
			// Old and new values are each escaped and then joined, so calls with "a" and then "b"
			// leave "a", the separator, then "b".
			String svalue = EcoHelper.escapeValue(this.value);
			svalue += EcoHelper.getByteOrderMark();
			svalue += EcoHelper.escapeValue(value);
			this.value = svalue;
		}
	}
	public String getValue() {
		return EcoHelper.escapeValue(this.value);
	}
	public void setValue(String value) {
		this.value = EcoHelper.escapeValue(value);
	}

}
