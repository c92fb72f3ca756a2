/*
 * Base class for ecoDMS pages. It forwards the inherited hooks for title, favicon, description and
 * header items to the defaults in EcoDMSWebPageInterface, and it takes the user name from the
 * ecoDMS session.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.web.core.EcoWebPage;

import java.util.List;

import org.apache.wicket.markup.head.HeaderItem;

public abstract class EcoDMSWebPage extends EcoWebPage implements EcoDMSWebPageInterface {

	private static final long serialVersionUID = 1L;

	@Override
	public String getUserName() {
		return getDMSSession().getUser();
	}

	@Override
	public String getUserLocale() {
		return null;
	}
	
	public EcoDMSWebSession getDMSSession() {
		// The cast works because EcoDMSWicketApplication.getWebSessionClass names
		// EcoDMSWebSession; any other session type would throw ClassCastException.
		return (EcoDMSWebSession) getSession();
	}
	
	@Override
	protected String getTitle() {
		return getEcoDMSTitle();
	}

	@Override
	protected String getShortcutItemRelation() {
		return getEcoDMSShortcutItemRelation();
	}

	@Override
	protected String getShortcutItemReference() {
		return getEcoDMSShortcutItemReference();
	}

	@Override
	protected String getContentDescription() {
		return getEcoDMSContentDescription();
	}

	@Override
	protected List<HeaderItem> getCustomHeaderItems() {
		return getEcoDMSHeaderItems();
	}
	
	@Override
	public String getUserId() {
		// The user id is the same value as the user name.
		return getUserName();
	}
}
