/*
 * Wraps a Material Components dialog in a Wicket panel. initComponents builds the aside, surface,
 * header, description and scrim containers once. The body is a text Label bound to the text field,
 * a panel implementing EcoMDCDialogComponentInterface, or a component set later. Buttons live in a
 * RepeatingView, and the addButton variants route clicks through close(target, id), which keeps
 * validation buttons from closing while hasErrors finds an error message in the body. Opening and
 * closing happen only in client script: show creates a window global named after the dialog's
 * markup id and opens it, and close calls close() on that global.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.AbstractLink;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.renderStrategy.DeepChildFirstVisitor;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.visit.IVisit;

public class EcoMDCDialog extends Panel implements EcoWebComponentInterface
{

	private static final long serialVersionUID = 1L;
	private WebMarkupContainer dialog;
	private RepeatingView buttons;
	/**
	 * Read by labelComponent through PropertyModel("label"), so the field name must stay; a null
	 * or empty value hides the whole header.
	 */
	private String label;
	/**
	 * Read by the default dialogText Label through PropertyModel("text") until setText binds that
	 * Label to a fixed Model instead.
	 */
	private String text = null;
	private EcoMDCDialogComponentInterface textPanel = null;
	private Component manualTextComponent = null;
	private boolean scrollable = false;
	private EcoMDCDialogCallbackHandler callbackHandler = null;
	/**
	 * Ids of buttons registered with validate=true; close(target, id) only closes for these when
	 * hasErrors is false. A repeated id makes no difference to contains.
	 */
	private List<String> validationButtons = new ArrayList<String>();
	private boolean allowOutsideClick = false;
	private WebMarkupContainer description;
	private WebMarkupContainer dialogSurface;
	private WebMarkupContainer dialogHeader;
	private boolean isInlineDialog = false;
	private boolean allowEsc = false;
	private Label labelComponent = null;
	private Label textComponent = null;
	/**
	 * Tracks only the show and close calls made on the server; nothing here updates it when the
	 * client closes the dialog by scrim click or Escape.
	 */
	private boolean isDialogOpen = false;

	public EcoMDCDialog(String id)
	{
		this(id, null, "", "", false);
	}

	public EcoMDCDialog(String id, boolean allowOutsideClick)
	{
		this(id, null, "", "", allowOutsideClick);
	}

	public EcoMDCDialog(String id, String label, String text)
	{
		this(id, null, label, text, false);

	}

	public EcoMDCDialog(String id, String label, String text, boolean allowOutsideClick)
	{
		this(id, null, label, text, allowOutsideClick);

	}

	public EcoMDCDialog(String id, IModel<?> model, String label, String text)
	{
		this(id, model, label, text, false);
	}

	/**
	 * Builds the text variant: with no text panel, initComponents creates the dialogText Label
	 * bound to the text field.
	 */
	public EcoMDCDialog(String id, IModel<?> model, String label, String text, boolean allowOutsideClick)
	{
		super(id, model);
		this.text = text;
		this.label = label;
		this.allowOutsideClick = allowOutsideClick;
		isDialogOpen = false;
		initComponents();
		setOutputMarkupId(true);
		// The placeholder tag lets the panel be re-rendered over Ajax even while it is hidden.
		setOutputMarkupPlaceholderTag(true);
		setInlineDialog(false);
	}

	public EcoMDCDialog(String id, String label, EcoMDCDialogComponentInterface textPanel)
	{
		this(id, null, label, textPanel, false);
	}

	public EcoMDCDialog(String id, String label, EcoMDCDialogComponentInterface textPanel, boolean allowOutsideClick)
	{
		this(id, null, label, textPanel, allowOutsideClick);
	}

	public EcoMDCDialog(String id, EcoMDCDialogComponentInterface textPanel)
	{
		this(id, null, null, textPanel, false);
	}

	public EcoMDCDialog(String id, EcoMDCDialogComponentInterface textPanel, boolean allowOutsideClick)
	{
		this(id, null, null, textPanel, allowOutsideClick);
	}

	public EcoMDCDialog(String id, IModel<?> model, String label, EcoMDCDialogComponentInterface textPanel)
	{

		this(id, model, label, textPanel, false);
	}

	/**
	 * Builds the panel variant: initComponents gives the panel a back-reference via setDialog and
	 * puts it in the description, and no dialogText Label is created.
	 */
	public EcoMDCDialog(String id, IModel<?> model, String label, EcoMDCDialogComponentInterface textPanel, boolean allowOutsideClick)
	{

		super(id, model);
		this.textPanel = textPanel;
		this.label = label;
		this.allowOutsideClick = allowOutsideClick;
		initComponents();
		setOutputMarkupId(true);
		setOutputMarkupPlaceholderTag(true);

	}

	public void setAllowEscape(boolean esc)
	{
		allowEsc = esc;
	}

	public boolean isEscapeAllowed()
	{
		return allowEsc;
	}

	/**
	 * Re-renders only the text Label; addOrReplace puts textComponent back into description if a
	 * component with the same id had displaced it.
	 */
	protected void setText(String text, AjaxRequestTarget target)
	{
		setText(text);
		description.addOrReplace(textComponent);

		target.add(textComponent);
	}

	/**
	 * Needs textComponent, which initComponents creates only when no text panel is given at
	 * construction. Afterwards the Label shows a fixed Model, so later writes to the text field
	 * alone no longer appear.
	 */
	protected void setText(String text)
	{
		this.text = text;
		textComponent.setDefaultModel(Model.of(this.text));
	}

	/**
	 * Re-renders the whole header so its visibility follows the new label; the header's
	 * placeholder tag lets it appear even if it was hidden before.
	 */
	public void setLabel(String label, AjaxRequestTarget target)
	{
		setLabel(label);
		target.add(dialogHeader);
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Buttons need ids from here to be distinct children of the buttons RepeatingView; a reused id
	 * makes addOrReplace swap out the earlier button.
	 */
	public String getNextButtonId()
	{
		return buttons.newChildId();
	}

	/**
	 * Only calls close() if the client dialog reports open, on the global the show script created.
	 * Example: markup id dlg5 gives if (dlg5.open) dlg5.close();
	 */
	public void close(AjaxRequestTarget target)
	{
		isDialogOpen = false;
		target.appendJavaScript(String.format("if (%1$s.open) %1$s.close();", dialog.getMarkupId()));
	}

	/**
	 * Used by the button click behaviors: a validation button leaves the dialog open while
	 * hasErrors finds an error message, and any other id closes it at once.
	 */
	public void close(AjaxRequestTarget target, String id)
	{
		if (validationButtons.contains(id))
		{
			if (!hasErrors())
			{
				close(target);
			}
		}
		else
		{
			close(target);
		}
	}

	/**
	 * Checks the manually set component first and the text panel only when none is set. The
	 * default dialogText Label is never checked, so a dialog with neither returns false.
	 */
	public boolean hasErrors()
	{

		final MutableBoolean hasErrors = new MutableBoolean(false);
		Component comp = getTextComponent();
		if (comp == null)
		{
			// The cast requires text panels to be Components, as initComponents also assumes.
			comp = (Component) getTextPanel();
		}
		if (comp == null)
		{
			return false;
		}

		// walk the content tree and stop at the first component carrying an error message
		new DeepChildFirstVisitor()
		{
			// Children are visited before their parents; once an error is found, the flag blocks
			// further checks and visit.stop ends the walk.
			public void component(Component component, IVisit<Void> visit)
			{
				if (hasErrors.isFalse())
				{
					boolean hasError = component.hasErrorMessage();
					if (hasError)
					{
						hasErrors.setValue(hasError);
						visit.stop();
					}
				}
			}

			@Override
			public boolean preCheck(Component component)
			{
				return true;
			}
		}.visit(comp);

		return hasErrors.booleanValue();

	}

	/**
	 * Adds an AjaxLink whose click closes the dialog through close(target, id), replacing any
	 * existing button with the same id.
	 */
	public void replaceButton(AjaxLink<?> button)
	{
		button.add(new AjaxEventBehavior("click")
		{
			private static final long serialVersionUID = 1L;

			protected void onEvent(AjaxRequestTarget target)
			{
				close(target, button.getId());
			}
		});
		button.add(AttributeAppender.append("autofocus", "false"));
		// The caption is a buttonLabel child sharing the button's default model, so the button's
		// markup must contain a buttonLabel tag.
		button.add(new Label("buttonLabel", button.getDefaultModel()));

		buttons.addOrReplace(button);
	}

	/**
	 * Marks the button as a validation button before adding it, so its click closes the dialog
	 * only when hasErrors is false.
	 */
	public void addButton(EcoMDCAjaxLink<?> button, boolean validate)
	{
		if (validate)
		{
			validationButtons.add(button.getId());
		}
		addButton(button);
	}

	public void addButtonNoOnClick(EcoMDCAjaxLink<?> button, boolean validate)
	{
		if (validate)
		{
			validationButtons.add(button.getId());
		}
		addButtonNoOnClick(button);
	}

	/**
	 * Adds the button without any click behavior, so a click leaves the dialog open unless the
	 * caller closes it.
	 */
	public void addButtonNoOnClick(EcoMDCAjaxLink<?> button)
	{
		button.add(AttributeAppender.append("autofocus", "false"));
		button.add(new Label("buttonLabel", button.getDefaultModel()));

		buttons.addOrReplace(button);
	}

	/**
	 * The target variant also re-renders dialogSurface so the button appears in the current page.
	 */
	public void addButtonNoOnClick(EcoMDCAjaxLink<?> button, AjaxRequestTarget target)
	{

		button.add(AttributeAppender.append("autofocus", "false"));
		button.add(new Label("buttonLabel", button.getDefaultModel()));

		buttons.addOrReplace(button);
		target.add(dialogSurface);
	}

	public void addButtonNoOnClick(AbstractLink button)
	{
		button.add(AttributeAppender.append("autofocus", "false"));
		button.add(new Label("buttonLabel", button.getDefaultModel()));

		buttons.addOrReplace(button);
	}

	public void addButtonNoOnClick(AbstractLink button, AjaxRequestTarget target)
	{
		button.add(AttributeAppender.append("autofocus", "false"));
		button.add(new Label("buttonLabel", button.getDefaultModel()));

		buttons.addOrReplace(button);
		target.add(dialogSurface);
	}

	/**
	 * Each link gets the same treatment as addButtonNoOnClick(AbstractLink); the parameter shadows
	 * the field, hence this.buttons.
	 */
	public void addButtonNoOnClick(List<AbstractLink> buttons)
	{
		for (AbstractLink button : buttons)
		{
			button.add(AttributeAppender.append("autofocus", "false"));
			button.add(new Label("buttonLabel", button.getDefaultModel()));

			this.buttons.addOrReplace(button);
		}
	}

	/**
	 * Same as replaceButton but for any AbstractLink: the added behavior closes the dialog via
	 * close(target, id).
	 */
	public void addButton(AbstractLink button)
	{
		button.add(new AjaxEventBehavior("click")
		{
			private static final long serialVersionUID = 1L;

			protected void onEvent(AjaxRequestTarget target)
			{
				close(target, button.getId());
			}
		});
		button.add(AttributeAppender.append("autofocus", "false"));
		button.add(new Label("buttonLabel", button.getDefaultModel()));

		buttons.addOrReplace(button);
	}

	public void addButton(AbstractLink button, AjaxRequestTarget target)
	{
		button.add(new AjaxEventBehavior("click")
		{
			private static final long serialVersionUID = 1L;

			protected void onEvent(AjaxRequestTarget target)
			{
				close(target, button.getId());
			}
		});
		button.add(AttributeAppender.append("autofocus", "false"));
		button.add(new Label("buttonLabel", button.getDefaultModel()));

		buttons.addOrReplace(button);
		target.add(dialogSurface);
	}

	/**
	 * Adds classes on the client at DOM ready and finds the description and scrim by the markup
	 * ids set in initComponents. Scrollable marks the content as scrollable, and inline marks both
	 * scrim and dialog as inline.
	 */
	@Override
	public void renderHead(IHeaderResponse response)
	{
		super.renderHead(response);

		if (scrollable)
		{
			response.render(OnDomReadyHeaderItem
					.forScript(String.format("$('#%1$s').find('#my-mdc-dialog-description__%1$s').addClass('mdc-dialog__content--scrollable');",
							dialog.getMarkupId())));
		}
		if (isInlineDialog)
		{
			response.render(
					OnDomReadyHeaderItem.forScript(String.format("$('#%1$s').find('#my-mdc-dialog-scrim__%1$s').addClass('mdc-inline-scrim');", dialog.getMarkupId())));
			response.render(OnDomReadyHeaderItem.forScript(String.format("$('#%1$s').addClass('mdc-inline-dialog');", dialog.getMarkupId())));
		}
		// Every head render clears the open flag; show(IHeaderResponse) sets it again if it runs
		// later in the same render.
		isDialogOpen = false;

	}

	/**
	 * The open script is appended to the Ajax response, so it runs after the components added to
	 * the target have been replaced.
	 */
	public void show(AjaxRequestTarget target)
	{
		isDialogOpen = true;
		target.appendJavaScript(getAppendString());

	}

	/**
	 * For a full page render: the open script runs on DOM ready.
	 */
	public void show(IHeaderResponse response)
	{
		isDialogOpen = true;
		response.render(OnDomReadyHeaderItem.forScript(getAppendString()));

	}

	public void setTextComponent(Component comp, AjaxRequestTarget target)
	{
		setTextComponent(comp);
		target.add(comp);
	}

	/**
	 * Swaps the body by id: addOrReplace replaces a description child with the same id and
	 * otherwise adds the component as another child. The markup id and placeholder tag let it be
	 * updated over Ajax later.
	 */
	public void setTextComponent(Component comp)
	{
		manualTextComponent = comp;
		manualTextComponent.setOutputMarkupId(true);
		manualTextComponent.setOutputMarkupPlaceholderTag(true);
		description.addOrReplace(manualTextComponent);
	}

	public Component getTextComponent()
	{
		return manualTextComponent;
	}

	// script that creates the MDC dialog on the client, disables scrim click / escape if not allowed, and opens it
	private String getAppendString()
	{
		String outSideClickString = "";
		String allowEscapeString = "";
		if (!allowOutsideClick)
		{
			outSideClickString = (String.format("window.%1$s.scrimClickAction = '';", dialog.getMarkupId()));
		}
		if (!allowEsc)
		{
			allowEscapeString = (String.format("window.%1$s.escapeKeyAction = '';", dialog.getMarkupId()));
		}

		// With dialog markup id dlg5 and neither outside click nor Escape allowed, this yields
		// window.dlg5 = new mdc.dialog.MDCDialog(document.querySelector('#dlg5'));
		// window.dlg5.autoStackButtons = false; window.dlg5.scrimClickAction = '';
		// window.dlg5.escapeKeyAction = ''; window.dlg5.open(); so each show builds a fresh
		// MDCDialog.
		return String.format(
				"window.%1$s = new mdc.dialog.MDCDialog(document.querySelector('#%1$s')); window.%1$s.autoStackButtons = false; %2$s %3$s window.%1$s.open();",
				dialog.getMarkupId(), outSideClickString, allowEscapeString);
	}

	public String getDialogMarkupId()
	{
		return dialog.getMarkupId();
	}

	/**
	 * Runs from the constructors after the content fields are set, since the branch below reads
	 * textPanel. Resulting tree: dialog holds the surface and the scrim; the surface holds
	 * buttons, the header with dialogLabel, and the description with the body.
	 */
	private void initComponents()
	{
		buttons = new RepeatingView("dialogButton");
		dialog = new WebMarkupContainer("mdc-dialog-aside");
		dialog.setOutputMarkupId(true);
		dialogSurface = new WebMarkupContainer("my-mdc-dialog-surface")
		{

			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag)
			{

				super.onComponentTag(tag);

				String tagClass = (String) tag.getAttributes().get("class");

				// Adds a per-instance class built from the panel's markup id. For example, class
				// mdc-dialog__surface on panel dlg5 becomes mdc-dialog__surface
				// mdc-dialog__surface_dlg5; the header and description do the same with their own
				// prefixes.
				String newTagClass = String.format("mdc-dialog__surface_%s", EcoMDCDialog.this.getMarkupId());

				if (tagClass == null)
				{
					tagClass = newTagClass;
				}
				else
				{
					tagClass += " " + newTagClass;
				}
				tag.getAttributes().put("class", tagClass);
			}
		};
		dialogSurface.setOutputMarkupId(true);
		dialog.add(dialogSurface);
		dialogSurface.add(buttons);
		dialogHeader = new WebMarkupContainer("my-mdc-dialog-header")
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag)
			{

				super.onComponentTag(tag);

				String tagClass = (String) tag.getAttributes().get("class");

				String newTagClass = String.format("mdc-dialog__title_%s", EcoMDCDialog.this.getMarkupId());

				if (tagClass == null)
				{
					tagClass = newTagClass;
				}
				else
				{
					tagClass += " " + newTagClass;
				}
				tag.getAttributes().put("class", tagClass);
			}

			@Override
			public boolean isVisible()
			{
				// Hidden for a null or empty label, so a dialog without a title renders no header.
				if (label == null || label.isEmpty())
				{
					return false;
				}
				return true;
			}
		};
		dialogHeader.setOutputMarkupId(true);
		dialogHeader.setOutputMarkupPlaceholderTag(true);
		dialogSurface.add(dialogHeader);

		description = new WebMarkupContainer("my-mdc-dialog-description")
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag)
			{

				super.onComponentTag(tag);

				String tagClass = (String) tag.getAttributes().get("class");

				String newTagClass = String.format("mdc-dialog__content_%s", EcoMDCDialog.this.getMarkupId());

				if (tagClass == null)
				{
					tagClass = newTagClass;
				}
				else
				{
					tagClass += " " + newTagClass;
				}
				tag.getAttributes().put("class", tagClass);
			}
		};
		// renderHead's selectors look for these fixed ids derived from the dialog's markup id,
		// e.g. dialog dlg5 gives my-mdc-dialog-description__dlg5.
		description.setMarkupId(String.format("my-mdc-dialog-description__%1$s", dialog.getMarkupId()));
		description.setOutputMarkupId(true);
		dialogSurface.add(description);

		// A text panel gets this dialog via setDialog before being added; without one, the
		// dialogText Label is created below.
		if (textPanel != null)
		{
			textPanel.setDialog(this);
			description.add((Component) textPanel);
		}
		else if (manualTextComponent != null)
		{
			description.add(textComponent);
		}
		else
		{
			description.add(textComponent = new Label("dialogText", new PropertyModel(this, "text")));
			textComponent.setOutputMarkupId(true);
		}
		dialogHeader.add(labelComponent = new Label("dialogLabel", new PropertyModel(this, "label")));
		labelComponent.setOutputMarkupId(true);
		labelComponent.setOutputMarkupPlaceholderTag(true);
		WebMarkupContainer scrim = new WebMarkupContainer("my-mdc-dialog-scrim");
		scrim.setMarkupId(String.format("my-mdc-dialog-scrim__%1$s", dialog.getMarkupId()));
		scrim.setOutputMarkupId(true);
		dialog.add(scrim);
		add(dialog);
	}

	/**
	 * Ajax shortcut: updates the header and text, then appends the open script, which runs after
	 * those re-renders.
	 */
	public void show(String label, String text, AjaxRequestTarget target)
	{
		setLabel(label, target);
		setText(text, target);
		show(target);
	}

	/**
	 * Like the text variant, but swaps in a component as body via setTextComponent.
	 */
	public void show(String label, Component panel, AjaxRequestTarget target)
	{
		setLabel(label, target);
		setTextComponent(panel, target);
		show(target);
	}

	/**
	 * Full-render variant: only fields and models change, since the page is rendering anyway.
	 */
	public void show(String label, String text, IHeaderResponse response)
	{
		setLabel(label);
		setText(text);
		show(response);
	}

	public EcoMDCDialogComponentInterface getTextPanel()
	{
		return textPanel;
	}

	/**
	 * Hands the panel this dialog and swaps it into the description by id; null only clears the
	 * field and leaves the displayed body in place.
	 */
	public void setTextPanel(EcoMDCDialogComponentInterface textPanel)
	{
		this.textPanel = textPanel;
		if (this.textPanel != null)
		{
			this.textPanel.setDialog(this);
			description.addOrReplace((Component) textPanel);
		}
	}

	public void setScrollable(boolean scrollable)
	{
		this.scrollable = scrollable;
	}

	public void setCallbackHandler(EcoMDCDialogCallbackHandler handler)
	{
		this.callbackHandler = handler;
	}

	/**
	 * Forwards to the callback handler; does nothing when none is set.
	 */
	public void onCancel(AjaxRequestTarget target)
	{
		if (callbackHandler != null)
		{
			callbackHandler.onCancel(target);
		}
	}

	public void onConfirm(AjaxRequestTarget target)
	{
		if (callbackHandler != null)
		{
			callbackHandler.onConfirm(target);
		}
	}

	public boolean isInlineDialog()
	{
		return isInlineDialog;
	}

	public void setInlineDialog(boolean isInlineDialog)
	{
		this.isInlineDialog = isInlineDialog;
	}

	public boolean isDialogOpen()
	{
		return isDialogOpen;
	}

}
