package de.bririrex.web.components;

import java.util.Iterator;

import org.apache.wicket.markup.repeater.IItemFactory;
import org.apache.wicket.markup.repeater.IItemReuseStrategy;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;

/**
 * Reuse strategy that can append items starting at a given index, in addition to the usual full
 * item reuse.
 */
public interface IEcoMDCQuickReuseStrategy extends IItemReuseStrategy {

	/**
	 * Adds items starting at position 'index'.
	 * 
	 * @param index 
	 * 		Start loop index of items to add 
	 * @param factory
	 * 		Factory that creates the item objects
	 * @param modelIteratorArg
	 * 		Iterator supplying the item models
	 * @return
	 * 		Iterator of all items
	 */
	public <T> Iterator<Item<T>> addItems(final int index, final IItemFactory<T> factory,
			final Iterator<IModel<T>> modelIteratorArg);

	public boolean isPartialUpdatesSupported();

	public long getPageCreatedOnRender();
}
