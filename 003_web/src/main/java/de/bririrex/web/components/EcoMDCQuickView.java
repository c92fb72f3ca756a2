/*
 * Offers convenience constructors for an abstract repeater over an IDataProvider. Each one fills
 * in whatever the caller leaves out, such as the reuse strategy, the items-per-request count or
 * the start and end components, and then delegates to the base class. Concrete subclasses must
 * still supply the abstract members.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.markup.repeater.data.IDataProvider;

public abstract class EcoMDCQuickView<T> extends EcoMDCQuickViewBase<T> {

	private static final long serialVersionUID = 1L;

	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider, IEcoMDCQuickReuseStrategy reuseStrategy, int itemsPerRequest) {
		super(id, dataProvider, reuseStrategy);
		// The items-per-request value is applied only after the base constructor has finished
		// setting up the view.
		setItemsPerRequest(itemsPerRequest);		
	}
	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider, IEcoMDCQuickReuseStrategy reuseStrategy) {
		super(id, dataProvider, reuseStrategy);
	}
	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider) {
		// When no strategy is given, each view instance gets its own new
		// EcoMDCDefaultQuickReuseStrategy.
		super(id, dataProvider, new EcoMDCDefaultQuickReuseStrategy());
	}
	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider, int itemsPerRequest) {
		super(id, dataProvider, new EcoMDCDefaultQuickReuseStrategy());
		setItemsPerRequest(itemsPerRequest);
	}
	
	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider, IEcoMDCQuickReuseStrategy reuseStrategy, int itemsPerRequest, Component start, Component end) {
		// The variants that take start and end components pass them unchanged to the five-argument
		// base constructor. The other variants use the three-argument one.
		super(id, dataProvider, reuseStrategy, start, end);
		setItemsPerRequest(itemsPerRequest);		
	}
	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider, IEcoMDCQuickReuseStrategy reuseStrategy, Component start, Component end) {
		super(id, dataProvider, reuseStrategy, start, end);
	}
	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider, Component start, Component end) {
		super(id, dataProvider, new EcoMDCDefaultQuickReuseStrategy(), start, end);
	}
	public EcoMDCQuickView(String id, IDataProvider<T> dataProvider, int itemsPerRequest, Component start, Component end) {
		super(id, dataProvider, new EcoMDCDefaultQuickReuseStrategy(), start, end);
		setItemsPerRequest(itemsPerRequest);
	}
}
