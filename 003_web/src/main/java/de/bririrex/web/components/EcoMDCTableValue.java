/*
 * Describes one table cell. It carries a display value, an optional key, an id, a name, a Type and
 * an optional list of select items, plus read-only, visible and mandatory flags. Every constructor
 * chains to the seven-argument one, which sets each field through its setter; omitted key and
 * listData stay null. position, the order key used by EcoMDCTableRow.getSortedList, is separate
 * from internalPosition, which only the constructors and setInternalPosition set. getSelectedIndex
 * locates key among the select items.
 */
package de.bririrex.web.components;

import java.io.Serializable;
import java.util.List;

public class EcoMDCTableValue implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String key;
	private String value;
	private String name;
	private String id;
	private Type type;
	private List<EcoMDCSelectItem> listData;

	public static enum Type
	{
		INFO, NUMBER, TEXT, COMBO, FOLDER, DATE, CHECKBOX, COLOR
	}

	private boolean readOnly = false;
	private boolean visible = true;
	/**
	 * Defaults to 0 and changes only through setPosition. Cells never given a position all tie and
	 * keep list order when sorted.
	 */
	private int position = 0;
	private int internalPosition = 0;
	private boolean mandatory = false;

	public EcoMDCTableValue(final String id, final String value, final String name, final Type type, final int internalPosition)
	{
		this(id, value, name, type, null, internalPosition);
	}

	public EcoMDCTableValue(final String id, final String value, final String name, final Type type, final List<EcoMDCSelectItem> listData,
			final int internalPosition)
	{
		// This variant passes a null key, so getSelectedIndex returns -1 for such a value until
		// setKey is called.
		this(id, null, value, name, type, listData, internalPosition);
	}

	public EcoMDCTableValue(final String id, final String key, final String value, final String name, final Type type, final int internalPosition)
	{
		this(id, key, value, name, type, null, internalPosition);
	}

	public EcoMDCTableValue(final String id, final String key, final String value, final String name, final Type type, final List<EcoMDCSelectItem> listData,
			final int internalPosition)
	{
		setKey(key);
		setValue(value);
		setId(id);
		setName(name);
		setType(type);
		setListData(listData);
		setInternalPosition(internalPosition);
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	public void setMandatory(final boolean mandatory)
	{
		this.mandatory = mandatory;
	}

	public void setPosition(final int pos)
	{
		this.position = pos;
	}

	public void setInternalPosition(final int pos)
	{
		this.internalPosition = pos;
	}

	public int getInternalPosition()
	{
		return this.internalPosition;
	}

	public int getPosition()
	{
		return position;
	}

	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	/**
	 * Returns this for chaining, as setListData does; the other setters return void.
	 */
	public EcoMDCTableValue setReadOnly(final boolean readOnly)
	{
		this.readOnly = readOnly;
		return this;
	}

	public String getKey()
	{
		return this.key;
	}

	public void setKey(final String key)
	{
		this.key = key;
	}

	public List<EcoMDCSelectItem> getListData()
	{
		return this.listData;
	}

	/**
	 * Returns the zero-based index of the first item whose id compares equal to key. For example,
	 * ids "a", "b", "c" with key "b" give 1. It returns -1 when listData is null, when nothing
	 * matches, or when key is null, in which case every item is still walked.
	 */
	public int getSelectedIndex()
	{
		int i = 0;
		if (listData != null)
		{
			for (final EcoMDCSelectItem item : listData)
			{
				if (getKey() != null && (item.getId().compareTo(getKey()) == 0))
				{
					return i;
				} else
				{
					i++;
				}
			}
			return -1;
		} else
		{
			return -1;
		}
	}

	public EcoMDCTableValue setListData(final List<EcoMDCSelectItem> listData)
	{
		this.listData = listData;
		return this;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(final String value)
	{
		this.value = value;
	}

	public String getId()
	{
		return this.id;
	}

	public void setId(final String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public Type getType()
	{
		return this.type;
	}

	public void setType(final Type type)
	{
		this.type = type;
	}

	public void setVisible(final boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return this.visible;
	}
}
