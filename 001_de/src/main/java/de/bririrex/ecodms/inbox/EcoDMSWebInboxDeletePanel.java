/*
 * A panel that shows the given resource as a non-caching image, so each render requests the image
 * afresh.
 */
package de.bririrex.ecodms.inbox;

import org.apache.wicket.markup.html.image.NonCachingImage;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.request.resource.IResource;

public class EcoDMSWebInboxDeletePanel extends Panel{

	public EcoDMSWebInboxDeletePanel(String id, IResource img) {
		super(id);
		add(new NonCachingImage("eco-inbox-img", img));
	}

	private static final long serialVersionUID = 1L;

}
