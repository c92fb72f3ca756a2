/*
 * Panel holding an MDC Ajax link with an icon label inside; clicks are forwarded to the abstract
 * onClick. The label text and its title read the icon and toolTip fields through PropertyModels by
 * field name. Because of that, setIcon and setToolTip take effect on the next render without
 * rebuilding the children, and the fields must keep these names.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;

public abstract class EcoMDCAjaxIconLink extends Panel implements EcoWebComponentInterface {

	private String toolTip;
	private String icon;

	private static final long serialVersionUID = 1L;

	public EcoMDCAjaxIconLink(String id, String tooltip, String icon) {
		super(id);
		this.toolTip = tooltip;
		this.icon = icon;
	}

	public abstract void onClick(AjaxRequestTarget target);

	public void setToolTip(String tooltip) {
		this.toolTip = tooltip;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	protected void onInitialize() {
		EcoMDCAjaxLink<Void> ajaxLink = new EcoMDCAjaxLink<Void>("eco-ajax-link") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				EcoMDCAjaxIconLink.this.onClick(target);
			}
		};

		Label iconLabel = new Label("eco-ajax-icon", new PropertyModel<String>(this, "icon"));
		// AttributeAppender.append adds to any title already in the markup instead of replacing
		// it.
		iconLabel.add(AttributeAppender.append("title", new PropertyModel<String>(this, "toolTip")));
		ajaxLink.add(iconLabel);

		add(ajaxLink);

		super.onInitialize();
	}

}
