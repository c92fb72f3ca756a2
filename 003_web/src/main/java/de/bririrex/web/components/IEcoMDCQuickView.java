/*
 * Pageable repeater contract that exposes its item reuse strategy and parent container, and adds
 * and returns the items of a given page or of the next page.
 */
package de.bririrex.web.components;

import java.util.List;

import org.apache.wicket.MarkupContainer;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.repeater.Item;

public interface IEcoMDCQuickView<T> extends IPageable {
	
	public IEcoMDCQuickReuseStrategy getReuseStrategy();

	public MarkupContainer getParent();

	public List<Item<T>> addItemsForPage(final long page);
	
	public List<Item<T>> addItemsForNextPage();
}
