/*
 * Builds a menu entry whose container holds an icon, a text label and a row of action components,
 * all assembled in onInitialize. The constructors only store the label, icon, sub-icon and
 * placeholder flag. Actions queued with addMenuAction are copied into the repeating view once,
 * during initialization, and setIcon builds or swaps the icon inside the container.
 */
package de.bririrex.web.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;

public abstract class EcoMDCSimpleMenuEntry extends EcoMDCMenuEntry {

	private String label;

	private String icon;

	private String subIcon;

	/**
	 * Only actions queued before onInitialize runs are moved into the repeating view, so actions
	 * added later are not rendered.
	 */
	private List<Component> menuActions = new ArrayList<>();

	private RepeatingView _menuActions = new RepeatingView("eco-menu-actions");

	private WebMarkupContainer entryContainer;

	private boolean addPlaceholderForIcon;

	private static final long serialVersionUID = 1L;

	public EcoMDCSimpleMenuEntry(String id, String label) {
		this(id, label, null, null, false);
	}

	public EcoMDCSimpleMenuEntry(String id, String label,
			boolean addPlaceholderForIcon) {
		this(id, label, null, null, addPlaceholderForIcon);
	}

	public EcoMDCSimpleMenuEntry(String id, String label, String icon,
			String subIcon) {
		this(id, label, icon, subIcon, false);
	}

	public EcoMDCSimpleMenuEntry(String id, String label, String icon) {
		this(id, label, icon, null, false);
	}

	public EcoMDCSimpleMenuEntry(String id, String label, String icon,
			String subIcon, boolean addPlaceholderForIcon) {
		super(id);
		this.label = label;
		this.icon = icon;
		this.subIcon = subIcon;
		this.addPlaceholderForIcon = addPlaceholderForIcon;
	}

	public void addMenuAction(Component comp) {
		// Each queued action takes its markup id from the repeating view, which gives it a
		// distinct id before it is attached.
		comp.setMarkupId(_menuActions.newChildId());
		menuActions.add(comp);
	}

	/**
	 * Needs entryContainer, so it works only from onInitialize onward. With a null target the icon
	 * is added for the first time; otherwise it replaces the current icon and is repainted over
	 * Ajax. The icon field itself stays unchanged.
	 */
	public void setIcon(String icon, AjaxRequestTarget target) {
		Component iconComp = null;
		if (icon == null) {
			// The placeholder div fills the empty icon slot; without the flag an empty label is
			// used instead.
			if (addPlaceholderForIcon) {
				iconComp = new Label("eco-menu-icon",
						"<div class=\"eco-menu-entry-icon-placeholder\"></div>");
				iconComp.setEscapeModelStrings(false);
			} else {
				iconComp = new Label("eco-menu-icon");
			}
		} else {
			if ("DMS".equals(icon)) {
				iconComp = new Label(
						"eco-menu-icon",
						String.format(
								"<i class=\"material-icons material-icon__ecodms eco-menu-entry-icon-dms\"></i>",
								icon));
			} else {
				iconComp = new EcoMDCIcon("eco-menu-icon", icon, subIcon);

			}

			iconComp.setEscapeModelStrings(false);
		}

		// The replaced icon must output its id so that the Ajax target can find it in the page.
		iconComp.setOutputMarkupId(true);
		if (target == null) {
			entryContainer.add(iconComp);
		} else {
			entryContainer.replace(iconComp);
			target.add(iconComp);
		}
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		entryContainer = new WebMarkupContainer("eco-menu-entry-container");
		entryContainer.setOutputMarkupId(true);
		setIcon(icon, null);

		Component comp = new Label("eco-menu-label", Model.of(label));
		entryContainer.add(comp);

		for (Component c : menuActions) {
			_menuActions.add(c);
		}

		if (_menuActions.size() > 0) {
			// Each action reserves 32 pixels, so two actions give "margin-right: 64px;", which is
			// appended to any existing style.
			int marginRight = 32 * _menuActions.size();
			entryContainer.add(AttributeModifier.append("style",
					String.format("margin-right: %1$spx;", String.valueOf(marginRight))));
		}
		entryContainer.add(_menuActions);
		add(entryContainer);

	}
}
