/*
 * Dialog content for picking an icon: a search field above a container of links, one for each
 * ICON_LIST name that contains the search text, ignoring case. Typing updates searchValue through
 * a property model and rebuilds the whole icon container by Ajax. A click writes the name into the
 * optional icon model, calls the iconChanged hook and closes the dialog given through setDialog.
 * setDialog therefore has to be called before any icon is clicked. The container's background
 * color comes from the constructor or a theme default.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebPanel;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class EcoMDCIconSelectDialogPanel
 * 
 * Panel which is meant to be used together with an {@link EcoMDCDialog}. A EcoMDCIconSelectDialogPanel cannot be opened by its own.
 * 
 *
 */

public class EcoMDCIconSelectDialogPanel extends EcoWebPanel implements EcoMDCDialogComponentInterface
{

	private static final long serialVersionUID = 1L;
	/** Standard logger of this component */
	private static Logger logger = LoggerFactory.getLogger(EcoMDCIconSelectDialogPanel.class);
	
	/** Wicket component id of this class' form*/
	private final static String WEB_FORM_ICONSELECT = "iconSelectForm";
	/** Wicket component id of this class' RepeatingView */
	private final static String WEB_REPEATINGVIEW_ICONLIST = "iconList";
	/** Wicket component id of a single icon in the repeating view of icons */
	private final static String WEB_ICON_ICONTOSELECT = "iconToSelect";
	/** Wicket component id of this class' WebMarkupContainer */
	private final static String WEB_CONTAINER_ICONSELECT = "iconSelectContainer";
	/** Wicket component id of this class' {@link EcoMDCTextfield} */
	private final static String WEB_TEXTFIELD_SEARCH = "ecoSearch";
	
	/** Attribute name for the wicket {@link PropertyModel} */
	private final static String ATTR_SEARCHVALUE = "searchValue";
	
	/** The default background color used for the icon container */
	private final static String DEFAULT_BACKGROUND_COLOR = "var(--mdc-theme-primary,#000000)";
	
	/** Form of this panel component contains all inner components */
	private Form<?> iconSelectForm;
	/** Dialog in which this panel is used*/
	private EcoMDCDialog iconSelectDialog;
	/** The background color of the icon container */
	private String backgroundColor;
	/** The value for the search input field. Default is empty string "" */
	private String searchValue = "";		// Initialize with empty String
	/** Model containing the selected icon's name */
	private IModel<String> icon;

	
	/**
	 * Constructor: Creates an instance of {@link EcoMDCIconSelectDialogPanel}.
	 * 
	 * @param id - The Wicket id of the component
	 * @param backgroundColor - Background color of the icon container.
	 */
	public EcoMDCIconSelectDialogPanel(String id, String backgroundColor)
	{
		this(id, backgroundColor, null);
	}
	
	/**
	 * Constructor: Creates an instance of {@link EcoMDCIconSelectDialogPanel}.
	 * 
	 * @param id - The Wicket id of the component
	 * @param backgroundColor - Background color of the icon container.
	 * @param icon - {@link IModel} storing the selected icon's name
	 */
	public EcoMDCIconSelectDialogPanel(String id, String backgroundColor, IModel<String> icon)
	{
		super(id);
		
		this.icon = icon;
		this.backgroundColor = backgroundColor;
		if(this.backgroundColor == null)
		{
			this.backgroundColor = DEFAULT_BACKGROUND_COLOR;
		}
		
		initComponents();
	}
	
	/**
	 * Returns the form used in this {@link WebPanel}
	 * @return this form
	 */
	public Form<?> getForm()
	{
		return iconSelectForm;
	}

	/**
	 * Can be called to handle a change in an selected/incoming icon
	 * @param icon - The name of the changed icon
	 * @param target - The {@link AjaxRequestTarget}
	 */
	public void iconChanged(String icon, AjaxRequestTarget target)
	{
		// To be overwritten by the user
	}
	
	/**
	 * Loads/reloads the {@link WebMarkupContainer} with all necessary Icons and adds them to the {@link AjaxRequestTarget} if not null.
	 * @param target - The {@link AjaxRequestTarget} 
	 */
	private void loadIconContainer(AjaxRequestTarget target)
	{
		// 1. Add the container which holds all icons
		final WebMarkupContainer iconSelectContainer = new WebMarkupContainer(WEB_CONTAINER_ICONSELECT) {
			private static final long serialVersionUID = 1L;
			@Override
			protected void onComponentTag(ComponentTag tag)
			{
				super.onComponentTag(tag);
				// Appends to any style attribute from the markup instead of overwriting it.
				// "height:200px;" becomes "height:200px; background-color: red".
				String style = (String) tag.getAttributes().get("style");
				String newStyle = new StringBuilder("background-color: ").append(backgroundColor).toString();
				if (style == null)
				{
					style = newStyle;
				}
				else
				{
					style = new StringBuilder(style).append(" ").append(newStyle).toString();
				}
				tag.getAttributes().put("style", style);
			}
		};
		
		// 2. Add the RepeatingView which contains for each icon a link
		RepeatingView iconView = new RepeatingView(WEB_REPEATINGVIEW_ICONLIST);
		
		// 3. Add all icons from the list to the container
		for (final String iconName : ICON_LIST)
		{
			// Check, if there is a search value from the textfield or not
			if (searchValue != null && searchValue.trim() != "")
			{
				// Only add label, if name  contains the search value
				if(!iconName.toLowerCase().contains(searchValue.trim().toLowerCase()))
				{
					continue;
				}
			}
						
			Label iconLabel = new Label(WEB_ICON_ICONTOSELECT, Model.of(iconName));
			iconLabel.setOutputMarkupId(true);
			
			// Wrap each icon label in a link which selects the icon
			AjaxLink<String> link = new AjaxLink<String>(iconView.newChildId(), Model.of(iconName))
			{
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target)
				{
					// The model is optional; without it the choice is reported only through
					// iconChanged.
					if(icon != null)
					{
						// Set model value
						icon.setObject(iconName);
					}
					
					iconChanged(iconName, target);
					// Closes the dialog in the same request, after the hook has run;
					// iconSelectDialog is only set by setDialog.
					iconSelectDialog.close(target);
				}
			};
			
			link.add(new AttributeModifier("title", iconName));
			
			link.add(iconLabel);
			iconView.add(link);
		}
		
		iconView.setOutputMarkupId(true);
		iconSelectContainer.add(iconView);
		iconSelectContainer.setOutputMarkupId(true);
		
		// The first call, from initComponents, adds the container. Later calls replace it in the
		// form by its id and repaint it, which needs the output markup id set above.
		if(target == null)
		{
			iconSelectForm.add(iconSelectContainer);
		}
		else
		{
			// Replace the existing icon container
			iconSelectForm.replace(iconSelectContainer);
			target.add(iconSelectContainer);
		}
	}
	
	/**
	 * Initializes the components
	 */
	private void initComponents()
	{
		// The form's compound model wraps the panel itself. The search field binds to searchValue
		// through its own PropertyModel.
		iconSelectForm = new Form<>(WEB_FORM_ICONSELECT, new CompoundPropertyModel<>(this));
		add(iconSelectForm);
		
		EcoMDCTextfield<String> searchTextField = new EcoMDCTextfield<String>(WEB_TEXTFIELD_SEARCH, "", new PropertyModel<>(this, ATTR_SEARCHVALUE));
		searchTextField.setFullWidth(true);
		searchTextField.setDenseStyle(true);
		
		iconSelectForm.add(searchTextField);
		searchTextField.setLeadingIcon("search");
		searchTextField.setHasClearButton(true);
		// OnChangeAjaxBehavior fires as the text changes, so the icon list is filtered while
		// typing rather than on blur.
		searchTextField.add(new OnChangeAjaxBehavior(){

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				loadIconContainer(target);
			}
		});
		
		// The initial build has no target and must come after the form exists, because the
		// container is added to it.
		loadIconContainer(null);
	}
	
	@Override
	public EcoMDCDialog getDialog()
	{	
		return iconSelectDialog;
	}

	@Override
	public void setDialog(EcoMDCDialog dialog)
	{
		iconSelectDialog = dialog;
	}

	@Override
	public String getUserLocale()
	{
		// As long as we dont need the locale inside here we simply return null
		return null;
	}
}
