package de.bririrex.web.components;

import java.util.Optional;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.model.Model;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * spinner dialog, only 1 button is available, use thrown show methods to show
 * the dialog
 */
public abstract class EcoMDCSpinnerDialog extends EcoMDCDialog {

  private static final long serialVersionUID = 1L;
  private static final String CSS = "static_webcomponents/css/spinnerDialog.css";

  private static Logger logger = LoggerFactory.getLogger(EcoMDCSpinnerDialog.class);

  private Component dialogPanel;

  protected EcoMDCAjaxLink<String> confirmButton;

  /**
   * These flags decide how the dialog closes and which hooks still run when the confirm button is
   * clicked.
   */
  private boolean showSuccess;

  private boolean onlyShowSpinner;

  private boolean errorOccured;

  @Override
  public void renderHead(final IHeaderResponse response) {
    super.renderHead(response);
    response.render(CssReferenceHeaderItem.forUrl(CSS));
  }

  /**
   * ctor, always shows only a spinner without any text
   *
   * @param id
   * @param onlyShowSpinner
   *          not evaluated
   */
  protected EcoMDCSpinnerDialog(final String id, final boolean onlyShowSpinner) {
    this(id, null, false, true);
  }

  /**
   * ctor
   *
   * @param id
   * @param label
   */
  public EcoMDCSpinnerDialog(final String id, final String label) {
    this(id, label, true, false);
  }

  /**
   * ctor
   *
   * @param id
   * @param label
   * @param showSuccess
   * @param onlyShowSpinner
   *          does not show any text but only a spinner
   */
  public EcoMDCSpinnerDialog(final String id, final String label, final boolean showSuccess,
      final boolean onlyShowSpinner) {
    // In spinner-only mode the label is replaced by an empty string so no text is shown.
    super(id, onlyShowSpinner ? "" : label, (String) null);
    this.showSuccess = showSuccess;
    this.onlyShowSpinner = onlyShowSpinner;
    this.errorOccured = false;
    this.initComponents();
  }

  /**
   * ctor
   *
   * @param id
   * @param label
   * @param showSuccess
   */
  public EcoMDCSpinnerDialog(final String id, final String label, final boolean showSuccess) {
    this(id, label, showSuccess, false);
  }

  private void initComponents() {
    this.addPanel();
    // Stays hidden until the action fails or a success message is shown. A click always closes the
    // dialog.
    this.confirmButton = new EcoMDCAjaxLink<String>("ok", Model.of(this.getString("ok"))) {

      private static final long serialVersionUID = 1L;

      @Override
      public void onClick(final AjaxRequestTarget target) {
        super.onClick(target);

        // Puts the spinner-only class back, removed after the action, so the next show starts with
        // only the spinner.
        if (EcoMDCSpinnerDialog.this.onlyShowSpinner) {
          target.appendJavaScript(
              String.format("$('#%s').addClass('mdc-spinner-dialog-spinner-only');",
                  EcoMDCSpinnerDialog.this.getMarkupId()));
        }
        if (!EcoMDCSpinnerDialog.this.errorOccured && EcoMDCSpinnerDialog.this.showSuccessMessage()) {
          EcoMDCSpinnerDialog.this.onSuccess(target);
        }

        EcoMDCSpinnerDialog.this.close(target);
      }
    };

    this.confirmButton.setOutputMarkupId(true);
    // The placeholder tag lets the hidden button be made visible later through ajax.
    this.confirmButton.setOutputMarkupPlaceholderTag(true);
    this.confirmButton.setVisibilityAllowed(false);

    this.addButton(this.confirmButton, true);
  }

  private void addPanel() {
    this.dialogPanel = new WebMarkupContainer("dialogText");
    // A plain container stands in for the text until show swaps in the loading panel.
    this.setTextComponent(this.dialogPanel);
  }

  @Override
  public void show(final AjaxRequestTarget target) {
    super.show(target);
    // Every show hides the button again and builds a new lazy panel, so the action runs once per
    // show.
    this.confirmButton.setVisibilityAllowed(false);
    target.add(this.confirmButton);

    this.dialogPanel = this.getLoadingPanel("dialogText");
    this.dialogPanel.setOutputMarkupId(true);
    this.setTextComponent(this.dialogPanel, target);
  }

  protected WebMarkupContainer getLoadingPanel(final String panelId) {
    return new EcoMDCSpinnerDialogLoadingPanel(panelId) {

      private static final long serialVersionUID = 1L;

      @Override
      protected void doAction() throws Exception {
        // Runs inside the lazy-load ajax request. Optional.get throws if no ajax target is
        // present.
        EcoMDCSpinnerDialog.this.doAction(getRequestCycle().find(AjaxRequestTarget.class).get());
      }

      @Override
      protected String getActionFailedMessage(final Exception e) {
        return EcoMDCSpinnerDialog.this.getActionFailedMessage(e);
      }

      @Override
      protected void onContentLoaded(final Component content, final Optional target) {
        super.onContentLoaded(content, target);
        // Without a target none of the success or error hooks run.
        if (target.isPresent()) {
          if (!this.errorOccured()) {
            // Internal state and button handling run before the overridable hooks.
            EcoMDCSpinnerDialog.this.internalOnSuccess((AjaxRequestTarget) target.get());
            if (!showSuccessMessage()) {
              EcoMDCSpinnerDialog.this.onSuccess((AjaxRequestTarget) target.get());
            }
          } else {
            EcoMDCSpinnerDialog.this.internalOnError(this.getException(), (AjaxRequestTarget) target.get());
            EcoMDCSpinnerDialog.this.onError(this.getException(), (AjaxRequestTarget) target.get());
          }
        }
      }

      @Override
      protected boolean showSuccessMessage() {
        return EcoMDCSpinnerDialog.this.showSuccessMessage();
      }

      @Override
      protected String getSuccessMessage() {
        return EcoMDCSpinnerDialog.this.getSuccessMessage();
      }

      @Override
      protected Component getSuccessPanel(final String id) {
        return EcoMDCSpinnerDialog.this.getSuccessPanel(id);
      }

      @Override
      protected Component getErrorPanel(final String id, final Exception e) {
        return EcoMDCSpinnerDialog.this.getErrorPanel(id, e);
      }
    };
  }

  /**
   * Three outcomes: with a success message the button is shown; with showSuccess the dialog closes
   * after 800 ms; otherwise it closes at once. The close script uses a client-side variable named
   * after the dialog markup id.
   */
  protected void internalOnSuccess(final AjaxRequestTarget target) {
    this.errorOccured = false;
    if (this.onlyShowSpinner && showSuccessMessage()) {
      target.appendJavaScript(
          String.format("$('#%s').removeClass('mdc-spinner-dialog-spinner-only');", this.getMarkupId()));
    }

    if (showSuccessMessage()) {
      this.confirmButton.setVisibilityAllowed(true);
      target.add(this.confirmButton);
    } else if (this.showSuccess) {
      target.appendJavaScript(String.format("setTimeout(function(){if (%1$s.open) %1$s.close();},800);",
          this.getDialogMarkupId()));
    } else {
      target.appendJavaScript(String.format("if (%1$s.open) %1$s.close();", this.getDialogMarkupId()));
    }
  }

  /**
   * An error always reveals the button for acknowledgement. The flag stops the button click from
   * calling onSuccess.
   */
  protected void internalOnError(final Exception e, final AjaxRequestTarget target) {
    if (this.onlyShowSpinner) {
      target.appendJavaScript(
          String.format("$('#%s').removeClass('mdc-spinner-dialog-spinner-only');", this.getMarkupId()));
    }
    this.confirmButton.setVisibilityAllowed(true);
    this.errorOccured = true;
    target.add(this.confirmButton);
  }

  @Override
  protected void onComponentTag(final ComponentTag tag) {
    super.onComponentTag(tag);
    // The classes are appended with a space separator so existing classes are kept.
    tag.append("class", "mdc-spinner-dialog", " ");
    if (this.onlyShowSpinner) {
      tag.append("class", "mdc-spinner-dialog-spinner-only", " ");
    }
  }

  /*
   * ###################################################################################
   * ### abstract methods section
   * ###################################################################################
   */

  /**
   * called to do the action, set the labels using this method. implement custom
   * error handling
   *
   * @throws Exception
   */
  protected abstract void doAction(AjaxRequestTarget target) throws Exception;

  /**
   * return an error message if the action failed. maybe use e to get it.
   *
   * @param e
   * @return
   */
  protected abstract String getActionFailedMessage(Exception e);

  /*
   * ###################################################################################
   * ### protected methods section
   * ###################################################################################
   */

  /**
   * called after successful doAction
   *
   * @param target
   */
  protected void onSuccess(final AjaxRequestTarget target) {

  }

  /**
   * called after error occured
   *
   * @param e
   * @param target
   */
  protected void onError(final Exception e, final AjaxRequestTarget target) {
    // The default only logs the exception message.
    logger.warn(e.getMessage());
  }

  /**
   * after successful doAction, should the finished message be shown before closing?
   *
   * @return
   */
  protected boolean showSuccessMessage() {
    return false;
  }

  /**
   * if showSuccessMessage=true return succes message
   *
   * @return
   */
  protected String getSuccessMessage() {
    return "";
  }

  /**
   * if the success message is to complex for a label, return a component with
   * the given id that is shown instead of the label built from
   * getSuccessMessage().
   *
   * if you don't need really complex components don't override this, but
   * getSuccessMessage().
   *
   * @param id
   * the id to use for this component
   * @return null if getSuccessMessage is used.
   */
  protected Component getSuccessPanel(final String id) {
    return null;
  }

  /**
   * if the action failed and you need a more complex error msg than
   * getActionFailedMessage() return your error panel
   *
   * @param id
   * the id to use for this panel
   * @return panel to use or null if getActionFailedMessage() is reliable
   */
  protected Component getErrorPanel(final String id, final Exception e) {
    return null;
  }

  /*
   * ###################################################################################
   * ### getters & setters section
   * ###################################################################################
   */

  public boolean isShowSuccess() {
    return this.showSuccess;
  }

  public void setShowSuccess(final boolean showSuccess) {
    this.showSuccess = showSuccess;
  }

  public boolean isOnlyShowSpinner() {
    return this.onlyShowSpinner;
  }

  public void setOnlyShowSpinner(final boolean onlyShowSpinner) {
    this.onlyShowSpinner = onlyShowSpinner;
  }
}
