package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.protocol.ws.api.IWebSocketRequestHandler;

/**
 * snackbar service, only 1 button is possible since text size restricts 2 buttons.
 * on render set message and button title, use the thrown show methods to show the snackbar
 */
public class EcoMDCSnackbar extends Panel implements EcoWebComponentInterface {

  private static final long serialVersionUID = 1L;

  /**
   * Component id the action button must carry, because it is added directly into the snackbar
   * container.
   */
  public static final String WEB_BUTTON_SNACKBAR = "snackbarButton";

  private WebMarkupContainer snackbar;

  private EcoMDCAjaxLink<?> actionButton;

  private String text = null;

  private Integer timeout = null;

  /**
   * ctor
   *
   * @param id
   * @param actionButton
   */
  public EcoMDCSnackbar(final String id, final EcoMDCAjaxLink<?> actionButton) {
    this(id, "", actionButton);
  }

  /**
   * ctor
   *
   * @param id
   * @param text
   * @param actionButton
   */
  public EcoMDCSnackbar(final String id, final String text, final EcoMDCAjaxLink<?> actionButton) {
    this(id, (IModel<?>) null, text, actionButton);
  }

  /**
   * ctor
   *
   * @param id
   * @param model
   * @param text
   * @param actionButton
   */
  public EcoMDCSnackbar(final String id, final IModel<?> model, final String text, final EcoMDCAjaxLink<?> actionButton) {
    super(id, model);
    this.text = text;
    this.actionButton = actionButton;
    // The container is built in the constructor so addButton and the show methods can rely on it.
    this.initComponents(actionButton);
  }

  /**
   * sets the timeout after how many ms the snackbar shall disappear
   * @param timeout
   */
  public void setTimeout(final Integer timeout) {
    this.timeout = timeout;
  }

  /**
   * adds a new button to the snackbar
   * @param button
   */
  protected void addButton(final EcoMDCAjaxLink<?> button) {
    // Also becomes the button whose model text is used as the action label. Wicket rejects a
    // second child with the same id, so only one button can be added.
    this.snackbar.add(button);
    this.actionButton = button;
  }

  @Override
  public void renderHead(final IHeaderResponse response) {
    super.renderHead(response);
    // Binds the MDC snackbar behaviour to the rendered container once the DOM is ready.
    response.render(OnDomReadyHeaderItem.forScript(
        String.format("mdc.snackbar.MDCSnackbar.attachTo(document.querySelector('#%s'));", this.snackbar.getMarkupId())));
  }

  /**
   * show the snackbar using an ajax button click or similar
   *
   * @param target
   */
  public void show(final AjaxRequestTarget target) {
    // Needs a non-null target. The script shows the current text and button label.
    target.appendJavaScript(this.getAppendString());
  }

  /**
   * show the snackbar using a websocket
   *
   * @param handler
   */
  public void show(final IWebSocketRequestHandler handler) {
    handler.appendJavaScript(this.getAppendString());
  }

  /**
   * Builds the script that opens the snackbar. Needs an action button, since its label is read
   * here.
   */
  private String getAppendString() {
    Integer timeOutNew = this.timeout;
    // The timeout never drops below 4000 ms: null or 1500 become 4000, while 6000 stays 6000.
    if (timeOutNew == null) {
      timeOutNew = 4000;
    }
    if (timeOutNew < 4000) {
      timeOutNew = 4000;
    }

    // texts are placed inside single-quoted JavaScript literals
    return String.format(
        "var snackbar = new mdc.snackbar.MDCSnackbar(document.querySelector('#%4$s'));" + "snackbar.timeoutMs=%1$s;"
            + "snackbar.labelText='%2$s';" + "snackbar.actionButtonText='%3$s';" + "snackbar.open();",
        timeOutNew, StringEscapeUtils.escapeJavaScript(this.text),
        StringEscapeUtils.escapeJavaScript(
            this.actionButton.getDefaultModelObjectAsString()),
        this.snackbar.getMarkupId());
  }

  /**
   * show the snackbar using a header response
   *
   * @param response
   */
  public void show(final IHeaderResponse response) {
    response.render(OnDomReadyHeaderItem.forScript(this.getAppendString()));
  }

  private void initComponents(final EcoMDCAjaxLink<?> actionButton) {
    this.snackbar = new WebMarkupContainer("mdc-snackbar");
    this.snackbar.setOutputMarkupId(true);

    if (actionButton != null) {
      this.addButton(actionButton);
    }
    this.add(this.snackbar);
  }

  /**
   * sets the text and shows the snackbar using a header response
   *
   * @param text
   * @param response
   */
  public void show(final String text, final IHeaderResponse response) {
    // The new text is kept, so later show calls without text reuse it.
    this.text = text;
    this.show(response);

  }

  /**
   * sets the text and shows the snackbar using a websocket
   *
   * @param text
   * @param handler
   */
  public void show(final String text, final IWebSocketRequestHandler handler) {
    this.text = text;
    this.show(handler);
  }

  /**
   * sets the text and shows the snackbar using an ajax button click or similar
   * @param text
   * @param target
   */
  public void show(final String text, final AjaxRequestTarget target) {
    this.text = text;
    this.show(target);
  }

}
