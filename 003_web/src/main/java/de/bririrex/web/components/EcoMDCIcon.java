/*
 * Panel showing a Material Design main icon and an optional sub icon as two labels whose text is
 * the icon name. Both labels are built once in the constructor and always emit a markup id and a
 * placeholder tag, so Ajax can repaint either one. That includes a hidden sub icon that later
 * becomes visible. reloadIcon swaps both names and adds both labels to the request target; a null
 * sub icon hides its label.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebPanel;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * @class EcoMDCIcon
 * This class represents a Material Design Icon. An icon can optionally supplied by more detailed icons, which provides additional icon information.
 * Changing the icon can be achieved by the {@link #reloadIcon(String, String, AjaxRequestTarget)} or {@link #reloadIcon(String, AjaxRequestTarget)} methods
 * 
 * <img src="{@docRoot}/doc-files/EcoMDCIcon.png" style="border:1px solid #000000;">
 *
 */
public class EcoMDCIcon extends EcoWebPanel 
{
	private static final long serialVersionUID = 1L;
	
	/** Reference to the self style sheet which has to be added to the header response */
	private static final String CSS = "static_webcomponents/css/mdcicon.css";
	
	/** The name of the main icon. This is the main icon which will be rendered */
	private String mainIcon;
	/** The name of the sub icon. This is an optional icon, which provides additional information (see class description) */
	private String subIcon;
	
	/** The main icon's label component */
	Label mainIconLabel;
	/** The sub icon's label component */
	Label subIconLabel;
	
	@Override
	public void renderHead(IHeaderResponse response) 
	{
		super.renderHead(response);
		response.render(CssReferenceHeaderItem.forUrl(CSS));
	}
	
	/**
	 * Creates a new {@link EcoMDCIcon} instance.
	 * 
	 * @param id The id which gets assigned to this component when added. Must not be {@code null}
	 * @param mainIcon The name of the main icon to determine
	 */
	public EcoMDCIcon(String id, String mainIcon)
	{
		this(id, mainIcon, null);
	}
	
	/**
	 * Creates a new {@link EcoMDCIcon} instance.
	 * 
	 * @param id The id which gets assigned to this component when added. Must not be {@code null}
	 * @param mainIcon The name of the main icon to determine
	 * @param subIcon The name of the subicon to supply more details (see class description) 
	 */
	public EcoMDCIcon(String id, String mainIcon, String subIcon)
	{
		super(id);
		
		this.mainIcon = mainIcon;
		this.subIcon = subIcon;
		
		initComponents();
	}
	
	@Override
	protected void onInitialize() 
	{
		super.onInitialize();
	}
	
	/**
	 * Renders the supplied main icon and hides an already rendered sub icon. The rendered components will be added to the given AjaxRequestTarget
	 * @param mainIcon The name of the main icon to render
	 * @param target The AjaxRequestTarget to which the rendered components will be added to
	 */
	public void reloadIcon(String mainIcon, AjaxRequestTarget target)
	{
		reloadIcon(mainIcon, null, target);
	}
	
	/**
	 * Renders the supplied main and sub icon. The rendered components will be added to the given AjaxRequestTarget
	 * @param mainIcon The name of the main icon to render
	 * @param subIcon The name of the subicon to render
	 * @param target The AjaxRequestTarget to which the rendered components will be added to
	 */
	public void reloadIcon(String mainIcon, String subIcon, AjaxRequestTarget target)
	{
		this.mainIcon = mainIcon;
		this.subIcon = subIcon;
		
		mainIconLabel.setDefaultModelObject(mainIcon);
		subIconLabel.setDefaultModelObject(subIcon);
		// Visibility follows the new sub icon on every reload, so null hides a shown sub icon and
		// a non-null name shows it again.
		subIconLabel.setVisible(subIcon != null);
		
		// Both labels are always repainted, even when only one changed. This works for a hidden
		// sub icon only because of its placeholder tag.
		target.add(mainIconLabel);
		target.add(subIconLabel);
	}
	
	/**
	 * Initializes this components
	 */
	private void initComponents()
	{	
		mainIconLabel = new Label("mdcMainIcon", Model.of(mainIcon));
		mainIconLabel.setOutputMarkupId(true);
		// The placeholder tag keeps an element with this id in the page while the label is hidden,
		// so a later Ajax repaint has something to replace.
		mainIconLabel.setOutputMarkupPlaceholderTag(true);
		
		add(mainIconLabel);
		
		subIconLabel = new Label("mdcSubIcon", Model.of(subIcon));
		subIconLabel.setOutputMarkupId(true);
		subIconLabel.setOutputMarkupPlaceholderTag(true);
		// Hidden from the start when no sub icon is given; reloadIcon can show it later.
		subIconLabel.setVisible(subIcon != null);
		
		add(subIconLabel);
	}
	
	/**
	 * Returns the sub icon's label component 
	 * @return The label component
	 */
	public Label getSubIconLabel()
	{
		return subIconLabel;
	}

	/**
	 * Returns the main icon's label component 
	 * @return The main label component
	 */
	public Label getMainIconLabel()
	{
		return mainIconLabel;
	}
	
	@Override
	public String getUserLocale() 
	{	
		// As long as we dont need the locale inside here we simply return null
		return null;
	}
}
