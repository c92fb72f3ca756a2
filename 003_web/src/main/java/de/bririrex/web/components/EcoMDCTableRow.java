/*
 * Describes one table row: an id, a list of cell values, a free string map of extra data and a
 * read-only flag. getValue reads a cell by list index. getSortedList returns the cells ordered by
 * each value's position.
 */
package de.bririrex.web.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcoMDCTableRow implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<EcoMDCTableValue> values = null;
	private String id = null;
	private Map<String, String> data = new HashMap<>();
	private boolean readOnly = false;

	public EcoMDCTableRow(final String id, final List<EcoMDCTableValue> values)
	{
		this.id = id;
		this.values = values;
	}

	public String getId()
	{
		return id;
	}

	public void setReadOnly(final boolean readonly)
	{
		this.readOnly = readonly;
	}

	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	public String getValue(final int index)
	{
		// A null value list gives size 0, so every non-negative index returns "". An index at or
		// past the size also returns "".
		if (index < getSize())
		{
			return values.get(index).getValue();
		} else
		{
			return "";
		}
	}

	public EcoMDCTableRow setData(final String key, final String value)
	{
		data.put(key, value);
		return this;
	}

	public Map<String, String> getFullData()
	{
		return data;
	}

	public void setFullData(final Map<String, String> data)
	{
		this.data = data;
	}

	public String getData(final String key)
	{
		// Returns null for a key that was never set.
		return data.get(key);
	}

	public int getSize()
	{
		if (values == null)
		{
			return 0;
		} else
		{
			return values.size();
		}
	}

	public List<EcoMDCTableValue> getList()
	{
		// Returns the same list passed to the constructor, which may be null.
		return values;
	}

	public List<EcoMDCTableValue> getSortedList()
	{
		// Copies the list first, so the caller's list keeps its order. A null list yields an empty
		// result.
		final List<EcoMDCTableValue> sorted = new ArrayList<>();
		if (values != null)
		{
			sorted.addAll(values);
		}
		Collections.sort(sorted, new Comparator<EcoMDCTableValue>()
		{
			@Override
			public int compare(final EcoMDCTableValue o1, final EcoMDCTableValue o2)
			{
				// Collections.sort is stable, so equal positions keep list order. For example,
				// positions 2, 0, 2 become 0, 2, 2, with the two 2s in their original order.
				return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
			}
		});
		return sorted;
	}

}
