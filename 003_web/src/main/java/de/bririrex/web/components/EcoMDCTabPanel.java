/*
 * An Ajax tabbed panel over AbstractTab items that adds a tab stylesheet to the page head ahead of
 * the head contributions of AjaxTabbedPanel.
 */
package de.bririrex.web.components;

import java.util.List;

import org.apache.wicket.extensions.ajax.markup.html.tabs.AjaxTabbedPanel;
import org.apache.wicket.extensions.markup.html.tabs.AbstractTab;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;

public class EcoMDCTabPanel extends AjaxTabbedPanel<AbstractTab>
{
	private static final long serialVersionUID = 1L;

	public EcoMDCTabPanel(final String id, final List<AbstractTab> tabs)
	{
		super(id, tabs);
	}

	@Override
	public void renderHead(final IHeaderResponse response)
	{
		// The URL is relative, so it resolves against the page's location.
		response.render(CssHeaderItem.forUrl("static_webcomponents/css/tabpanel/tabstyle.css"));
		super.renderHead(response);
	}

}
