/*
 * Floating action button panel that wraps an MDC Ajax link around an icon label and forwards
 * clicks to the abstract onClick. All three public constructors delegate to the private one, which
 * builds the children at once. The label either shows buttonIcon as its text or, with
 * useCustomIcon, stays empty and carries iconClass as a CSS class. A tooltip, when given, becomes
 * the title of both the link and the label.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;

public abstract class EcoMDCAjaxFabButtonLink extends Panel implements EcoWebComponentInterface {
	private static final long serialVersionUID = 1L;

	private static final String WEB_BUTTON_FAB = "mdcFabButton";
	private static final String WEB_LABEL_FAB_ICON = "mdcFabButtonIcon";
	private String buttonIcon;
	private String buttonToolTip;
	private String iconClass;
	private boolean useCustomIcon;

	public EcoMDCAjaxFabButtonLink(String id, String buttonIcon) {
		this(id, buttonIcon, null, null, false);
	}

	public EcoMDCAjaxFabButtonLink(String id, String buttonIcon, String buttonToolTip) {
		this(id, buttonIcon, buttonToolTip, null, false);
	}

	/**
	 * In this form the icon text is null and only iconClass styles the label.
	 */
	public EcoMDCAjaxFabButtonLink(String id, String buttonToolTip, String iconClass, boolean useCustomIcon) {
		this(id, null, buttonToolTip, iconClass, useCustomIcon);
	}

	private EcoMDCAjaxFabButtonLink(String id, String buttonIcon, String buttonToolTip, String iconClass, boolean useCustomIcon) {
		super(id);
		this.buttonIcon = buttonIcon;
		this.buttonToolTip = buttonToolTip;
		this.iconClass = iconClass;
		this.useCustomIcon = useCustomIcon;

		initComponents();
	}

	protected abstract void onClick(AjaxRequestTarget target);

	private void initComponents() {
		EcoMDCAjaxLink<Void> buttonLink = new EcoMDCAjaxLink<Void>(WEB_BUTTON_FAB) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// The base onClick is empty, so this call only runs ahead of the panel's own
				// handler.
				super.onClick(target);
				EcoMDCAjaxFabButtonLink.this.onClick(target);
			}

			@Override
			protected void onComponentTag(ComponentTag tag) {
				super.onComponentTag(tag);

				String linkClass = (String) tag.getAttributes().get("class");
				// Example: a panel with id "addItem" gives the link the class
				// mdc-fab-link-addItem, appended after any class already in the markup.
				final String newLinkClass = new StringBuilder("mdc-fab-link-").append(EcoMDCAjaxFabButtonLink.this.getId()).toString();

				if (linkClass == null) {
					linkClass = newLinkClass;
				}
				else {
					linkClass = new StringBuilder(linkClass).append(" ").append(newLinkClass).toString();
				}
				tag.getAttributes().put("class", linkClass);

				if (buttonToolTip != null) {
					tag.put("title", buttonToolTip);
				}
			}
		};

		buttonLink.setOutputMarkupId(true);
		this.add(buttonLink);

		// With useCustomIcon the label gets no text, so iconClass alone provides the icon.
		if (useCustomIcon) {
			buttonIcon = null;
		}

		Label buttonIconLabel = new Label(WEB_LABEL_FAB_ICON, Model.of(buttonIcon)) {

			private static final long serialVersionUID = 1L;

			protected void onComponentTag(ComponentTag tag) {
				super.onComponentTag(tag);
				if (buttonToolTip != null) {
					tag.put("title", buttonToolTip);
				}

				// A null iconClass leaves the label's class attribute untouched.
				if (iconClass != null) {
					String linkClass = (String) tag.getAttributes().get("class");
					if (linkClass == null) {
						linkClass = iconClass;
					}
					else {
						linkClass = new StringBuilder(linkClass).append(" ").append(iconClass).toString();
					}
					tag.getAttributes().put("class", linkClass);
				}
			};
		};

		buttonIconLabel.setOutputMarkupId(true);
		buttonLink.add(buttonIconLabel);
	}
}
