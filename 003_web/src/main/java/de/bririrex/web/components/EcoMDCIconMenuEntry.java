/*
 * Abstract menu entry that holds a markup container with an icon label inside. The icon is raw
 * HTML: an i element whose class is iconClass and whose text is iconName. setIcon adds it during
 * construction, or replaces it and repaints it within an Ajax request.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;

/**
 * An abstract menu entry with optional icon.
 *  
 * <img src="{@docRoot}/doc-files/EcoMDCIconMenuEntry.png" style="border:1px solid #000000;">
 *
 */
public abstract class EcoMDCIconMenuEntry extends EcoMDCMenuEntry {

	private static final long serialVersionUID = 1L;

	private String iconClass;
	private String iconName;
	private WebMarkupContainer entryContainer;

	/**
	 * Creates a EcoMDCMenuEntry instance, where only the icon class is be set.
	 * 
	 * To set the iconName use setIcon by using an AJAX-request
	 * 
	 * @param id - Id of this instance
	 * @param iconClass - Class of the icon
	 */
	public EcoMDCIconMenuEntry(String id, String iconClass) 
	{
		this(id, iconClass, null);
	}

	/**
	 * Creates a EcoMDCMenuEntry instance, where icon class and icon name are set.
	 * 
	 * @param id - Id of this instance
	 * @param iconClass - Class of the icon
	 * @param iconName - Name of the icon
	 */
	public EcoMDCIconMenuEntry(String id, String iconClass, String iconName) 
	{
		super(id);
		this.iconClass = iconClass;
		this.iconName = iconName;
		initComponents();
	}

	/**
	 * Sets the icon of this instance and optionally updates the target component.
	 * 
	 * To be able to set the icon after start up, an AJAX-request is needed to get the target. Then use the target to replace the icon.
	 * Without update, use target=null
	 * 
	 * @param iconClass - Class of the icon
	 * @param iconName - Name of the icon
	 * @param target - The {@link AjaxRequestTarget}. For "pure" start up set null
	 */
	public void setIcon(String iconClass, String iconName, AjaxRequestTarget target){
		// Escaping is turned off so the i element renders as markup; iconClass and iconName go
		// into the HTML unescaped. Class "material-icons" with a null name gives <i
		// class="material-icons"></i>.
		Label iconComp = new Label("eco-menu-icon", String.format("<i class=\"%s\">%s</i>", iconClass, iconName == null ? "" : iconName));
		iconComp.setEscapeModelStrings(false);
		iconComp.setOutputMarkupId(true);

		// Wicket rejects adding a second child with the same id, so the null-target branch only
		// fits the first call from initComponents. With a target, the existing label is replaced
		// and only the new one is repainted, which needs its markup id.
		if(target == null){
			entryContainer.add(iconComp);
		}
		else {
			entryContainer.replace(iconComp);
			target.add(iconComp);
		}
	}

	private void initComponents(){
		entryContainer = new WebMarkupContainer("eco-menu-entry-container");
		entryContainer.setOutputMarkupId(true);
		// The container must exist before setIcon runs, because setIcon adds the label to it.
		setIcon(iconClass, iconName, null);
		add(entryContainer);
	}
}
