/*
 * A panel that wraps a non-caching image rendering the given dynamic resource; its markup id and
 * placeholder tag let Ajax updates replace or reveal it.
 */
package de.bririrex.ecodms.inbox;

import org.apache.wicket.markup.html.image.NonCachingImage;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.request.resource.DynamicImageResource;

public class EcoDMSLazyImage extends Panel {

	public EcoDMSLazyImage(String id, DynamicImageResource res) {
		super(id);
		add(new NonCachingImage("eco-inbox-img-overview", res).setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true));
	}

	private static final long serialVersionUID = 1L;

}
