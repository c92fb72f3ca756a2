/*
 * Holds a serializable, insertion-ordered map of table rows keyed by id, so iteration follows the
 * order in which rows were first added.
 */
package de.bririrex.web.components;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class EcoMDCTableData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private LinkedHashMap<String, EcoMDCTableRow> rows = new LinkedHashMap<>();

	public void addRow(final String id, final EcoMDCTableRow value)
	{
		// Re-adding an existing id replaces that row but keeps its original slot in the order.
		rows.put(id, value);
	}

	public int getRowCount()
	{
		return this.rows.size();
	}

	public Map<String, EcoMDCTableRow> getRows()
	{
		// Returns the live map, so changes through it alter this table.
		return this.rows;
	}

}
