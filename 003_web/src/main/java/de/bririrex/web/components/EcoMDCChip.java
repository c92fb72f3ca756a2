/*
 * Builds a chip panel from a leading icon slot, a text label and a repeating view of trailing
 * buttons, all created in the constructor. The model holds the label string. A click anywhere on
 * the chip calls the onClick hook, which is empty by default. When both main and sub icon are
 * given, renderHead adds a DOM-ready script that copies the chip's background color onto the sub
 * icon element.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;

public class EcoMDCChip extends FormComponentPanel<String> implements EcoWebComponentInterface{
	
	private static final long serialVersionUID = 1L;

	private static final String CSS = "static_webcomponents/css/mdcchip.css";
	
	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		response.render(CssReferenceHeaderItem.forUrl(CSS));
		// subIconMarkupId is only set when a main icon exists, so a sub icon without a main icon
		// adds no script.
		if(subIcon != null && subIconMarkupId != null) {
			response.render(OnDomReadyHeaderItem.forScript(String.format("var bgCol = $('#%1$s').css('%2$s'); $('#%3$s').css('%2$s', bgCol);", getMarkupId(), "backgroundColor", subIconMarkupId)));
		}
	}
	
	protected void onClick(AjaxRequestTarget target) {
	}
	
	private String label;
	private String mainIcon;
	private String subIcon;
	private RepeatingView trailingButtons;
	private String subIconMarkupId;
	private boolean oldStrip;
	
	public EcoMDCChip(String id, String label) {
		this(id, label, null);
	}
	
	public EcoMDCChip(String id, String label, String icon) {
		this(id, label, icon, null);
	}
	
	public EcoMDCChip(String id, String label, String mainIcon, String subIcon) {
		super(id, Model.of(label));
		this.label = label;
		this.mainIcon = mainIcon;
		this.subIcon = subIcon;
		this.subIconMarkupId = null;
		initComponents();
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
	}
	
	public String getNextButtonId() {
		// Callers get ids here to build buttons for addTrailingButton, since every child of the
		// repeating view needs a unique id.
		return trailingButtons.newChildId();
	}
	
	public void addTrailingButton(EcoMDCAjaxLink<?> button, String icon) {
		// Each trailing button gets autofocus false and a child Label named trailingButtonLabel
		// holding the icon text.
		button.add(AttributeAppender.append("autofocus", "false"));
		button.add(new Label("trailingButtonLabel", icon));
		trailingButtons.add(button);
	}
	
	private void initComponents() {
		// Without a main icon the slot is a bare container, so the markup still finds a component
		// for this id.
		if(mainIcon == null) {
			WebMarkupContainer iconComp = new WebMarkupContainer("eco-mdc-chip__icon");
			add(iconComp);
		}else {
			EcoMDCIcon iconComp = new EcoMDCIcon("eco-mdc-chip__icon", mainIcon, subIcon);
			// The sub icon label's markup id is fixed here for the background-color script in
			// renderHead.
			this.subIconMarkupId = iconComp.getSubIconLabel().getMarkupId();
			iconComp.getMainIconLabel().add(AttributeAppender.replace("class","material-icons mdc-chip__icon mdc-chip__icon--leading eco-mdc-chip__icon"));
			iconComp.getSubIconLabel().add(AttributeAppender.replace("class","material-icons eco-mdc-chip__icon eco-mdc-chip__icon_sub"));
			add(iconComp);
		}
		Label comp = new Label("eco-mdc-chip__text", Model.of(label));
		add(comp);
		add(new AjaxEventBehavior("click") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onEvent(AjaxRequestTarget target) {
				onClick(target);
			}
		});
		trailingButtons = new RepeatingView("trailingChipButton");
		add(trailingButtons);
	}
	
	@Override
	protected void onComponentTag(ComponentTag tag) {
		super.onComponentTag(tag);
		tag.append("class", "eco-mdc-chip mdc-chip", " ");
	}
}
