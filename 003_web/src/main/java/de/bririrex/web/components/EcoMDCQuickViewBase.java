/*
 * Keeps the repeater's children in step with the data provider, page by page. On every full render
 * onPopulate clamps currentPage, lets the reuse strategy match new models against the existing
 * children, and replaces the children with the result. In an Ajax request, addItemsForPage adds
 * one page's items between renders. Each new item is placed before end in the browser, or the
 * parent is rendered again. Both paths read a provider slice through newModels and build items
 * through newItemFactory.
 */
package de.bririrex.web.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.repeater.IItemFactory;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.markup.repeater.data.IDataProvider;
import org.apache.wicket.model.IModel;

/**
 * Repeater over an IDataProvider that shows itemsPerRequest items per page. With a reuse strategy
 * that supports partial updates, addItemsForNextPage appends the next page by Ajax without
 * rendering the list again: each new item gets an element inserted before the end component
 * (repeater.js) which the Ajax response then replaces; a full render then shows all pages up to the
 * current one. Without partial updates only the current page is shown (paging).
 */
public abstract class EcoMDCQuickViewBase<T> extends RepeatingView implements IEcoMDCQuickView<T> {

	private static final long serialVersionUID = 1L;

	private final IDataProvider<T> dataProvider;
	private final IEcoMDCQuickReuseStrategy reuseStrategy;
	private final Component end;
	private int itemsPerRequest = Integer.MAX_VALUE;
	/**
	 * Zero-based. addItemsForPage sets it to the page it loaded, and onPopulate clamps it into
	 * range.
	 */
	private long currentPage = 0;

	public EcoMDCQuickViewBase(String id, IDataProvider<T> dataProvider, IEcoMDCQuickReuseStrategy reuseStrategy) {
		this(id, dataProvider, reuseStrategy, null, null);
	}

	/**
	 * start and end are placeholder components around the repeater; new items are inserted before
	 * end. Items are only appended, so start is not used.
	 */
	public EcoMDCQuickViewBase(String id, IDataProvider<T> dataProvider, IEcoMDCQuickReuseStrategy reuseStrategy, Component start, Component end) {
		super(id);
		this.dataProvider = dataProvider;
		this.reuseStrategy = reuseStrategy;
		this.end = end;
	}

	protected abstract void populate(Item<T> item);

	public void setItemsPerRequest(int items) {
		this.itemsPerRequest = items;
	}

	@Override
	public IEcoMDCQuickReuseStrategy getReuseStrategy() {
		return reuseStrategy;
	}

	@Override
	public long getCurrentPage() {
		return currentPage;
	}

	@Override
	public void setCurrentPage(long page) {
		this.currentPage = page;
	}

	@Override
	public long getPageCount() {
		// Rounds up with long arithmetic: 25 items at 10 per page give (25 + 9) / 10 = 3 pages,
		// and an empty provider gives 0.
		return (dataProvider.size() + itemsPerRequest - 1) / itemsPerRequest;
	}

	@Override
	protected void onPopulate() {
		super.onPopulate();
		// A negative value keeps the page held by the view.
		if (reuseStrategy.getPageCreatedOnRender() >= 0) {
			currentPage = reuseStrategy.getPageCreatedOnRender();
		}
		// With no pages the upper bound is -1, and the max brings currentPage back to 0.
		currentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
		// Example at page 2 with 10 per page: partial updates load items 0 to 29, while paging
		// loads only 20 to 29.
		long first = reuseStrategy.isPartialUpdatesSupported() ? 0 : currentPage * itemsPerRequest;
		// The existing children are collected before removeAll, so the strategy can hand back
		// reused items, which are then added again.
		Iterator<Item<T>> items = reuseStrategy.getItems(newItemFactory(), newModels(first, (currentPage + 1) * itemsPerRequest - first), getItems());
		removeAll();
		while (items.hasNext()) {
			add(items.next());
		}
	}

	@Override
	public List<Item<T>> addItemsForNextPage() {
		return addItemsForPage(currentPage + 1);
	}

	@Override
	public List<Item<T>> addItemsForPage(final long page) {
		// Past the last page nothing is added and currentPage is kept.
		if (page >= getPageCount()) {
			return Collections.emptyList();
		}
		long first = page * itemsPerRequest;
		Iterator<Item<T>> newItems = reuseStrategy.addItems((int) first, newItemFactory(), newModels(first, itemsPerRequest));
		Optional<AjaxRequestTarget> target = getRequestCycle().find(AjaxRequestTarget.class);
		List<Item<T>> added = new ArrayList<>();
		while (newItems.hasNext()) {
			Item<T> item = newItems.next();
			add(item);
			added.add(item);
			if (target.isPresent() && end != null) {
				// Prepended so that the placeholder element with the item's markup id exists
				// before the Ajax response replaces it; its tag name is that of the view's first
				// markup tag.
				target.get().prependJavaScript(String.format("EcoMDCRepeater.insertBefore('%s','%s','%s');",
						((ComponentTag) getMarkup().get(0)).getName(), item.getMarkupId(), end.getMarkupId()));
				target.get().add(item);
			}
		}
		currentPage = page;
		// without an end component the parent is rendered again, showing all pages up to this one
		if (target.isPresent() && end == null) {
			target.get().add(getParent());
		}
		return added;
	}

	private IItemFactory<T> newItemFactory() {
		// Each item outputs its markup id, which the Ajax replacement in addItemsForPage needs to
		// find its element.
		return (index, model) -> {
			Item<T> item = new Item<>(newChildId(), index, model);
			item.setOutputMarkupId(true);
			populate(item);
			return item;
		};
	}

	private Iterator<IModel<T>> newModels(long first, long count) {
		List<IModel<T>> models = new ArrayList<>();
		long size = dataProvider.size();
		// A first index at or past the size yields no models, and the count is cut to what is
		// left: with 25 items, reading from 20 with a count of 10 gives 5.
		if (first < size) {
			Iterator<? extends T> it = dataProvider.iterator(first, Math.min(count, size - first));
			while (it.hasNext()) {
				models.add(dataProvider.model(it.next()));
			}
		}
		return models.iterator();
	}

	@SuppressWarnings("unchecked")
	private Iterator<Item<T>> getItems() {
		List<Item<T>> items = new ArrayList<>();
		// Children are copied into a list, so the iterator stays valid when onPopulate removes
		// them afterwards.
		for (Component child : this) {
			items.add((Item<T>) child);
		}
		return items.iterator();
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		response.render(JavaScriptHeaderItem.forReference(EcoMDCRepeaterUtilReference.get()));
	}

	@Override
	protected void onDetach() {
		dataProvider.detach();
		super.onDetach();
	}
}
