/*
 * Lets EcoMDCQuickViewBase page through its items. getItems rebuilds every item, and the flags
 * below make the view render only the current page and keep its own page number.
 */
package de.bririrex.web.components;

import java.util.Iterator;

import org.apache.wicket.markup.repeater.DefaultItemReuseStrategy;
import org.apache.wicket.markup.repeater.IItemFactory;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;

/**
 * Creates new items on every render (Wicket's DefaultItemReuseStrategy). Meant for paging, so
 * items cannot be appended by Ajax.
 */
public class EcoMDCDefaultQuickReuseStrategy implements IEcoMDCQuickReuseStrategy {

	private static final long serialVersionUID = 1L;

	@Override
	public <T> Iterator<Item<T>> getItems(IItemFactory<T> factory, Iterator<IModel<T>> newModels, Iterator<Item<T>> existingItems) {
		return DefaultItemReuseStrategy.getInstance().getItems(factory, newModels, existingItems);
	}

	@Override
	public <T> Iterator<Item<T>> addItems(int index, IItemFactory<T> factory, Iterator<IModel<T>> modelIteratorArg) {
		// EcoMDCQuickViewBase.addItemsForPage reaches this for any page below the page count, so
		// with this strategy it throws there.
		throw new UnsupportedOperationException("EcoMDCDefaultQuickReuseStrategy does not add items, use EcoMDCQuickReuseIfModelsEqualStrategy");
	}

	@Override
	public boolean isPartialUpdatesSupported() {
		// false makes EcoMDCQuickViewBase start at currentPage * itemsPerRequest instead of 0.
		return false;
	}

	@Override
	public long getPageCreatedOnRender() {
		// A negative value leaves the view's currentPage as it is.
		return -1;
	}
}
