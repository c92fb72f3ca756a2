/*
 * Ajax behaviour on the DOM scroll event that passes each event to the abstract onScroll;
 * addItemsForNextPage forwards to the given quick view's own method.
 */
package de.bririrex.web.components;

import java.util.List;

import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.repeater.Item;

public abstract class EcoWebAjaxScrollEventBehaviorBase extends AjaxEventBehavior {

	private static final long serialVersionUID = 1L;

	public EcoWebAjaxScrollEventBehaviorBase() {
		super("scroll");
	}

	@Override
	protected final void onEvent(AjaxRequestTarget target) {
		onScroll(target);
	}

	protected abstract void onScroll(AjaxRequestTarget target);
	
	public List<Item<Object>> addItemsForNextPage(IEcoMDCQuickView quickView) {
		return quickView.addItemsForNextPage();
	}

}
