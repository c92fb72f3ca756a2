/*
 * Runs a subclass action when the lazy panel loads and turns its outcome into a result panel.
 * AjaxLazyLoadPanel first shows the spinner from getLoadingComponent and then calls
 * getLazyLoadComponent. That method invokes doAction, records any exception and the failure text,
 * and passes success and error components to EcoMDCSpinnerDialogPanel. Callers can read the
 * outcome afterwards through errorOccured and getException.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.extensions.ajax.markup.html.AjaxLazyLoadPanel;
import org.apache.wicket.markup.html.basic.Label;

/**
 * the actual doAction panel for the dialog
 */
public abstract class EcoMDCSpinnerDialogLoadingPanel extends AjaxLazyLoadPanel {

  private static final long serialVersionUID = 1L;

  private boolean errorOccured;

  /**
   * Being transient, the exception is not kept when the component is serialized and reads back as
   * null afterwards.
   */
  private transient Exception exception;

  /**
   * ctor
   *
   * @param id
   */
  public EcoMDCSpinnerDialogLoadingPanel(final String id) {
    super(id);
    this.errorOccured = false;
    this.exception = null;
  }

  /*
   * ###################################################################################
   * ### getLazyLoadComponent section #
   * ###################################################################################
   */

  @Override
  public Component getLazyLoadComponent(final String markupId) {
    String actionFailedMessage = "";
    try {
      this.doAction();
    } catch (final Exception e) {
      this.errorOccured = true;
      actionFailedMessage = this.getActionFailedMessage(e);
      this.exception = e;
    }

    Component successPanel = this.getSuccessPanel(EcoMDCSpinnerDialogPanel.WEB_COMPONENT_SUCESSTEXT);
    // After a successful action the exception is still null, so subclasses receive null here.
    Component errorPanel = this.getErrorPanel(EcoMDCSpinnerDialogPanel.WEB_COMPONENT_ERRORTEXT, this.exception);

    if (successPanel == null) {
      successPanel = new Label(EcoMDCSpinnerDialogPanel.WEB_COMPONENT_SUCESSTEXT, this.getSuccessMessage());
      successPanel.setOutputMarkupId(true);
      successPanel.setOutputMarkupPlaceholderTag(true);
      // The success text is rendered unescaped, so it may carry HTML, while the fallback error
      // label below keeps escaping on.
      successPanel.setEscapeModelStrings(false);
    }
    if (errorPanel == null) {
      errorPanel = new Label(EcoMDCSpinnerDialogPanel.WEB_COMPONENT_ERRORTEXT, actionFailedMessage);
      errorPanel.setOutputMarkupId(true);
      errorPanel.setOutputMarkupPlaceholderTag(true);
    }
    return this.getAfterLoadingPanel(markupId, errorPanel, successPanel);
  }

  protected Component getAfterLoadingPanel(final String markupId, final Component errorPanel, final Component successPanel) {
    return new EcoMDCSpinnerDialogPanel(markupId, this.errorOccured, errorPanel, this.showSuccessMessage(),
        successPanel);
  }

  protected abstract void doAction() throws Exception;

  protected abstract String getActionFailedMessage(Exception e);

  protected abstract boolean showSuccessMessage();

  protected abstract String getSuccessMessage();

  protected abstract Component getSuccessPanel(String id);

  protected abstract Component getErrorPanel(String id, Exception e);

  protected boolean errorOccured() {
    return this.errorOccured;
  }

  protected Exception getException() {
    return this.exception;
  }

  /*
   * ###################################################################################
   * ### getLoadingComponent section #
   * ###################################################################################
   */

  @Override
  public Component getLoadingComponent(final String markupId) {
    // The spinner markup is raw HTML, so escaping must be disabled for it to render.
    return new Label(markupId,
        "<div class=\"mdc-spinner-dialog-panel-spinner-container noselect\"> "
            + "<div class=\"html-spinner mdc-spinner-dialog-panel-spinner\"></div>" + "</div>")
        .setEscapeModelStrings(false);
  }

}
