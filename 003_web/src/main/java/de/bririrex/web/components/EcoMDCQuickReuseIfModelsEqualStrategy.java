/*
 * Lets EcoMDCQuickViewBase grow its list. A render reuses the matching items from all pages loaded
 * so far, and addItems builds the items for one appended page.
 */
package de.bririrex.web.components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.markup.repeater.IItemFactory;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.ReuseIfModelsEqualStrategy;
import org.apache.wicket.model.IModel;

/**
 * Keeps the items whose model equals a new model on render (Wicket's ReuseIfModelsEqualStrategy)
 * and creates one new item per model when items are appended by Ajax (infinite scrolling).
 */
public class EcoMDCQuickReuseIfModelsEqualStrategy implements IEcoMDCQuickReuseStrategy {

	private static final long serialVersionUID = 1L;

	@Override
	public <T> Iterator<Item<T>> getItems(IItemFactory<T> factory, Iterator<IModel<T>> newModels, Iterator<Item<T>> existingItems) {
		return ReuseIfModelsEqualStrategy.getInstance().getItems(factory, newModels, existingItems);
	}

	@Override
	public <T> Iterator<Item<T>> addItems(int index, IItemFactory<T> factory, Iterator<IModel<T>> modelIteratorArg) {
		List<Item<T>> items = new ArrayList<>();
		while (modelIteratorArg.hasNext()) {
			// Indexes continue from the page's first index: index 20 with three models gives items
			// 20, 21 and 22.
			items.add(factory.newItem(index++, modelIteratorArg.next()));
		}
		return items.iterator();
	}

	@Override
	public boolean isPartialUpdatesSupported() {
		// true makes EcoMDCQuickViewBase render from item 0 up to the end of the current page.
		return true;
	}

	@Override
	public long getPageCreatedOnRender() {
		// A negative value leaves the view's currentPage as it is.
		return -1;
	}
}
