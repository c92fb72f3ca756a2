package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.Button;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;
import org.joda.time.DateTime;

/**
 * <code>EcoMDCMenu</code>
 * 
 * menu for making google material design menus with drop down lists
 * 
 * 
 */
public class EcoMDCMenu extends Panel implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	private WebMarkupContainer menu;
	private Button button;
	private RepeatingView listItems;
	private String buttonText;
	private String buttonTooltip;
	private String buttonIcon;
	private String buttonCss = null;
	private boolean fab = false;
	private boolean noButton = false;
	/**
	 * Start time for the click debounce. Entry clicks within a second of construction are
	 * therefore ignored.
	 */
	private DateTime lastClick = new DateTime();
	private boolean isFabButton = false;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            the component id
	 * @param buttonText
	 *            the button text or icon text if it is a material design icon
	 */
	public EcoMDCMenu(String id, String buttonText) {
		super(id);
		this.buttonText = buttonText;
		this.buttonTooltip = null;
		this.buttonIcon = null;
		this.listItems = new RepeatingView("ecomdc-menu-item");
		isFabButton = false; 
	}

	/**
	 * Constructor for a menu with no button that is opened manually via
	 * menu.open(target)
	 * 
	 * @param id
	 *            the component id
	 */
	public EcoMDCMenu(String id) {
		super(id);
		this.buttonText = null;
		this.buttonTooltip = null;
		this.buttonIcon = null;
		this.noButton = true;
		this.listItems = new RepeatingView("ecomdc-menu-item");
		isFabButton = false; 
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            the component id
	 * @param buttonTooltip
	 *            the tooltip text of the button
	 * @param buttonIcon
	 *            the class of the material button components element inside
	 *            the button
	 */
	public EcoMDCMenu(String id, String buttonTooltip, String buttonIcon) {
		this(id, buttonTooltip, buttonIcon, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param id
	 *            the component id
	 * @param buttonTooltip
	 *            the tooltip text of the button
	 * @param buttonIcon
	 *            the class of the material button components element inside
	 *            the button
	 */
	public EcoMDCMenu(String id, String buttonTooltip, String buttonIcon, boolean isFabButton) {
		super(id);
		this.buttonText = null;
		this.buttonTooltip = buttonTooltip;
		this.buttonIcon = buttonIcon;
		this.isFabButton = isFabButton;
		this.listItems = new RepeatingView("ecomdc-menu-item");
	}
	
	/**
	 * if set to true an extended fab button is set
	 * 
	 * @param isFab
	 */
	public void setFab(boolean isFab) {
		this.fab = isFab;
	}

	/**
	 * sets the style of the button
	 * 
	 * @param css
	 *            the style string
	 */
	public void setButtonCss(String css) {
		this.buttonCss = css;
	}

	@Override
	protected void onInitialize() {
		// doInit reads fab, buttonCss and the other fields only once here, so the setters must be
		// called before the menu is initialized.
		doInit();
		super.onInitialize();
	}

	/**
	 * returns the next menu id if a list item is added using
	 * {@link #addMenuEntry(Component)}
	 * 
	 * @return the id
	 */
	public String getNextMenuId() {
		return listItems.newChildId();
	}

	/**
	 * returns the component with the menu id
	 * 
	 * @param id
	 * @return the component
	 */
	public Component getMenuEntry(String id) {
		return listItems.get(id);
	}

	/**
	 * adds a new component into the list
	 * 
	 * @param component
	 *            the component that is printed into the list as html element
	 */
	public Component addMenuEntry(Component component) {
		listItems.add(component);
		return component;
	}

	/**
	 * convenience method for adding panel
	 * 
	 * @param panel
	 * @return
	 */
	public Panel addMenuEntry(Panel panel) {
		// Only disabled panels get the attribute here. Enabled entries get aria-disabled="false"
		// from getJs.
		if (!panel.isEnabled()) {
			panel.add(new AttributeAppender("aria-disabled",
					Model.of(!panel.isEnabled())));
		}
		this.listItems.add(panel);
		return panel;
	}

	/**
	 * clears all menu entries
	 */
	public void clearMenuEntries() {
		listItems.removeAll();
	}

	/**
	 * returns the amount of entries in menu
	 * 
	 * @return
	 */
	public int getMenuEntriesCount() {
		return listItems.size();
	}

	/**
	 * adds an entry with a list item
	 * 
	 * @param entry
	 *            the entry that is displayed inside a material list item
	 */
	public EcoMDCMenuEntry addMenuEntry(final EcoMDCMenuEntry entry) {
		entry.add(new AjaxEventBehavior("click") {

			private static final long serialVersionUID = 1L;
			@Override
			protected void onEvent(AjaxRequestTarget target) {
				// Debounce: a click is handled only if more than 1000 ms have passed since the
				// previous click. lastClick is updated even for ignored clicks. For example,
				// clicks at 5000, 5600 and 6300 ms handle only the first, because each ignored
				// click restarts the window.
				if (new DateTime().isAfter(lastClick.plusMillis(1000))) {
					// Clicks the parent of this menu's element before the entry's own handler
					// runs.
					target.appendJavaScript(String.format("$('#%1$s').parent().click();", getMarkupId()));
					entry.onClick(target);
				}
				lastClick = new DateTime();
			}

		});
		// The cast selects the Panel overload, which adds aria-disabled. Without it this call
		// would resolve to this method again and recurse forever.
		addMenuEntry((Panel) entry);
		return entry;
	}

	/**
	 * adds a separator into the menu list
	 */
	public void addSeparator() {
		WebMarkupContainer seperator = new WebMarkupContainer(
				listItems.newChildId()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag) {
				tag.put("class", "mdc-list-divider");
				tag.put("role", "separator");
				super.onComponentTag(tag);
			}
		};

		listItems.add(seperator);
	}

	/**
	 * closes the menu
	 * 
	 * @param target
	 *            the ajax request target
	 */
	public void close(AjaxRequestTarget target) {
		// A new MDCMenu instance is created on each call. This needs doInit to have run, because
		// menu and button are created there.
		target.appendJavaScript(String.format("var menuEl=document.querySelector('#%1$s'); var menu_%1$s = new mdc.menu.MDCMenu(menuEl); menu_%1$s.open = false; $('#%2$s').blur();", menu.getMarkupId(), button.getMarkupId()));
	}

	private void doInit() {
		// buttonText takes precedence and stays escaped. Otherwise the icon is wrapped in HTML,
		// fab or plain icon markup.
		String buttonTextFinal = null;
		if (buttonText != null) {
			buttonTextFinal = buttonText;
		} else if (buttonIcon != null) {
			if (fab)
				buttonTextFinal = String.format("<span class=\"mdc-fab__icon %1$s_icon\">%2$s</span>", getId(), buttonIcon);
			else
				buttonTextFinal = String.format(
						"<i class=\"material-icons %1$s_icon\">%2$s</i>",
						getId(), buttonIcon);
		}

		// Even without text or icon, a hidden button is created so that the markup and the
		// markup-id lookups still find it.
		if (buttonTextFinal == null) {
			button = new Button("ecomdc-button");
			button.setVisible(false);
		} else {
			button = new Button("ecomdc-button", Model.of(buttonTextFinal)) {

				private static final long serialVersionUID = 1L;

				@Override
				protected void onComponentTag(ComponentTag tag) {
					super.onComponentTag(tag);
					String btnClass = (String) tag.getAttributes().get("class");
					String newBtnClass = "mdc-button mdc-button--compact";
					if (isFabButton)
						newBtnClass = "mdc-fab material-icons";
					if (btnClass == null) {
						btnClass = newBtnClass;
					} else
						btnClass += " " + newBtnClass;
					tag.getAttributes().put("class", btnClass);
				}
			};
		}
		button.setOutputMarkupId(true);
		// Replacement modifiers run after onComponentTag, so buttonCss or fab replaces the whole
		// class, including the classes added above.
		if (buttonCss != null) {
			button.add(AttributeModifier.replace("class",
					String.format("%1$s", buttonCss)));
		} else if (fab) {
			button.add(AttributeModifier.replace("class",
					String.format("mdc-fab material-icons %1$s", getId())));
		}

		if (buttonTooltip != null) {
			button.add(new AttributeAppender("title", Model.of(buttonTooltip)));
		}

		// Escaping is disabled only for the icon case, whose model string is HTML built above.
		button.setEscapeModelStrings(buttonIcon == null);
		add(button);

		add(menu = new WebMarkupContainer("ecomdc-menu"));
		menu.setOutputMarkupId(true);		
		menu.add(listItems);
	}

	/**
	 * js code for initializing material design menu
	 * 
	 * @return
	 */
	public List<OnDomReadyHeaderItem> getJs() {
		List<OnDomReadyHeaderItem> list = new ArrayList<>();
		// Each click on the button toggles the menu open state.
		list.add(OnDomReadyHeaderItem.forScript(String.format(
				"var menuEl=document.querySelector('#%1$s');"
						+ " var menu_%1$s = new mdc.menu.MDCMenu(menuEl);"
						+ "document.querySelector('#%2$s')"
						+ ".addEventListener('click',function(e){ "
						+ "menu_%1$s.open = !menu_%1$s.open;"
						+"});", menu.getMarkupId(),
				button.getMarkupId())));
		// Writes aria-disabled for every entry on each render, so the attribute follows the
		// entry's current enabled state.
		listItems.forEach((t) -> {
			if (!t.isEnabled()) {
				list.add(OnDomReadyHeaderItem.forScript(
						"$('#" + t.getMarkupId() + "').attr('aria-disabled','true');"));
			} else {
				list.add(OnDomReadyHeaderItem.forScript(
						"$('#" + t.getMarkupId() + "').attr('aria-disabled','false');"));
			}
		});
		return list;
	}

	/**
	 * opens the menu
	 * 
	 * @param target
	 */
	public void open(AjaxRequestTarget target) {

		target.appendJavaScript(String.format(
				"var menuEl=document.querySelector('#%1$s');"
						+ " var menu_%1$s = new mdc.menu.MDCMenu(menuEl);"
						+ "menu_%1$s.open = true;", menu.getMarkupId()));
	}

	@Override
	public void renderHead(final IHeaderResponse response) {

		super.renderHead(response);
		// Menus without a button get no click listener or aria-disabled script, and are opened
		// only through open(target).
		if (!noButton) {
			List<OnDomReadyHeaderItem> list = getJs();
			for (OnDomReadyHeaderItem item : list) {
				response.render(item);
			}
		}
	}
}
