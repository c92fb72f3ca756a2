/*
 * Base class for stored entities that carry an optional Long id and a list of child entities, plus
 * helper comparisons that subclasses combine into isEqual. The default isEqual requires the same
 * runtime class, matching last-change data and equal ids. Subclasses can add attributeEqual checks
 * for their own fields and subObjectListEqual for child lists. subObjectListEqual calls isEqual on
 * each child, so a comparison descends through the whole object tree.
 */
package de.bririrex.core.dataaccess.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class EcoPersistedObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ID = "id";

	/**
	 * Null until assigned; two objects whose ids are both null count as equal in attributeEqual.
	 */
	private Long id = null;
	

	private List<EcoPersistedObject> subObjectList;

	public EcoPersistedObject() {

	}
	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<EcoPersistedObject> getSubObjectList() {
		initSubObjectList();
		return subObjectList;
	}

	protected void addSubObject(EcoPersistedObject subObject) {
		subObjectList.add(subObject);
	}

	/**
	 * Null or empty input adds nothing; the unchecked cast lets any list type through without
	 * checking its elements.
	 */
	protected void addSubObjectList(List<?> subObjectListToAdd) {
		if (subObjectListToAdd != null && !subObjectListToAdd.isEmpty())
			subObjectList.addAll((Collection<? extends EcoPersistedObject>) subObjectListToAdd);
	}

	protected void initSubObjectList() {
		subObjectList = new ArrayList<EcoPersistedObject>();
	}

	/**
	 * Two nulls are equal and one null is not; otherwise the runtime classes must match before
	 * equals runs, so Integer 1 and Long 1 compare unequal.
	 */
	protected boolean attributeEqual(Object myAttribute, Object attribute) {
		boolean isEqual = false;

		if (myAttribute == null && attribute == null)
			return true;

		isEqual = myAttribute != null && attribute != null;

		if (isEqual) {
			isEqual = myAttribute.getClass().equals(attribute.getClass());
		}

		if (isEqual) {
			isEqual = myAttribute.equals(attribute);
		}

		return isEqual;
	}

	protected boolean classEqual(EcoPersistedObject obj) {
		boolean isEqual = false;

		if (obj != null)
			isEqual = this.getClass().equals(obj.getClass());

		return isEqual;
	}

	/**
	 * Equal when neither object implements EcoLastChangedObjectInterface, or when both do and
	 * their author and date both match; if only one implements it, the result is false.
	 */
	protected boolean lastChangedEqual(EcoPersistedObject obj) {
		boolean isEqual = false;

		if (!(this instanceof EcoLastChangedObjectInterface) && !(obj instanceof EcoLastChangedObjectInterface)) {
			// if none of them is using the interface, it is okay
			isEqual = true;
		} else {
			// if both are using the interface, it has to be equal
			if (this instanceof EcoLastChangedObjectInterface && obj instanceof EcoLastChangedObjectInterface) {

				isEqual = attributeEqual(((EcoLastChangedObjectInterface) this).getLastChangedBy(),
						((EcoLastChangedObjectInterface) obj).getLastChangedBy())
						&& attributeEqual(((EcoLastChangedObjectInterface) this).getLastChangedDate(),
						((EcoLastChangedObjectInterface) obj).getLastChangedDate());

			}
			// in any other case, it is not okay
		}

		return isEqual;
	}

	/**
	 * Elements are paired by index, so order matters. Two empty lists are equal because the loop
	 * never runs; any element that is not an EcoPersistedObject makes the lists unequal, and the
	 * first mismatch returns at once.
	 */
	protected boolean subObjectListEqual(List<?> mySubObjectList, List<?> subObjectList) {
		boolean isEqual = false;

		if (mySubObjectList == null && subObjectList == null)
			return true;

		isEqual = mySubObjectList != null && subObjectList != null;

		if (isEqual) {
			isEqual = (mySubObjectList.size() == subObjectList.size());
		}

		if (isEqual) {
			for (int i = 0; i < mySubObjectList.size(); i++) {

				isEqual = mySubObjectList.get(i) instanceof EcoPersistedObject
						&& subObjectList.get(i) instanceof EcoPersistedObject;

				if (isEqual)
					isEqual = ((EcoPersistedObject) mySubObjectList.get(i))
							.isEqual((EcoPersistedObject) subObjectList.get(i));

				// when not equal break
				if (!isEqual)
					return isEqual;
			}
		}

		return isEqual;
	}

	/**
	 * Default comparison: same class, same last-changed data and same id.
	 * Override it to implement a more specific 'isEqual'.
	 */
	public boolean isEqual(EcoPersistedObject obj) {
		return obj != null && classEqual(obj) && lastChangedEqual(obj) && attributeEqual(id, obj.getId());
	}
}
