/*
 * Holds the fixed page metadata as constants and returns it through default methods. A page can
 * override any one of these values, while EcoDMSWebPage wires them all into the inherited page
 * hooks.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.web.core.EcoWebPageInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.HeaderItem;

public interface EcoDMSWebPageInterface extends EcoWebPageInterface {

	public static final String SHORTCUT_ITEM_RELATION = "shortcut icon";
	public static final String CONTENT_DESCRIPTION = "ecoDMS Web Client";
	public static final String SHORTCUT_ITEM_REFERENCE = "static/favicon.ico";
	public static final String GLOBAL_CSS = "static/css/ecoDMSGlobal.css";
	public static final String TITLE = "ecoDMS Web";

	default String getEcoDMSShortcutItemRelation() {
		return SHORTCUT_ITEM_RELATION;
	}

	default String getEcoDMSShortcutItemReference() {
		return SHORTCUT_ITEM_REFERENCE;
	}

	default String getEcoDMSContentDescription() {
		return CONTENT_DESCRIPTION;
	}

	default List<HeaderItem> getEcoDMSHeaderItems() {
		// Each call builds a new list that holds only the global stylesheet, so a caller can add
		// items without changing what other pages get.
		List<HeaderItem> hdrItemList = new ArrayList<HeaderItem>();
		hdrItemList.add(CssReferenceHeaderItem.forUrl(GLOBAL_CSS));
		return hdrItemList;
	}

	default String getEcoDMSTitle() {
		return TITLE;
	}

}
