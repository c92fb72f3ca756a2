/*
 * Shows the result of a spinner dialog action: a success or failure icon plus either the success
 * component or the error component. The constructor stores the outcome and the components.
 * initComponents then adds the two temporary containers, the icon inside tmpContent, and the error
 * and success components, hiding whichever does not apply. On DOM ready a script adds 'flip2' to
 * the spinner container, and 300 ms later it hides that container and shows tmpContent.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebPanel;

import org.apache.wicket.Component;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.Model;

public class EcoMDCSpinnerDialogPanel extends EcoWebPanel {

  private static final long serialVersionUID = 1L;

  private static final String WEB_ICON_SUCCESS_FAIL = "spinnerSuccessFailedIcon";

  public static final String WEB_COMPONENT_ERRORTEXT = "spinnerErrorText";

  public static final String WEB_COMPONENT_SUCESSTEXT = "spinnerSuccessText";

  private static final String WEB_CONTAINER_TMP_SPINNER = "tmpSpinner";

  private static final String WEB_CONTAINER_TMP_CONTENT = "tmpContent";

  private static final String WEB_CSS_CLASS_SUCCESS = "mdc-spinner-icon-success";

  private static final String WEB_CSS_CLASS_ERROR = "mdc-spinner-icon-error";

  private Label spinnerIcon;

  private boolean errorOccured;

  private boolean showSuccessMessage;

  private Component successPanel;

  private Component errorPanel;

  private WebMarkupContainer tmpSpinner;

  private WebMarkupContainer tmpContent;

  /*
   * ###################################################################################
   * ### ctor & initialization section ###
   * ###################################################################################
   */

  @Override
  public void renderHead(final IHeaderResponse response) {
    super.renderHead(response);
    // Both containers output markup ids so that this script can address them. The swap runs 300 ms
    // after the 'flip2' class is added.
    response.render(OnDomReadyHeaderItem.forScript(String.format(
        "$('#%1$s').addClass('flip2'); setTimeout(function(){$('#%1$s').hide(); $('#%2$s').show();}, 300);",
        this.tmpSpinner.getMarkupId(), this.tmpContent.getMarkupId())));
  }

  /**
   * ctor
   *
   * @param id
   * @param errorOccured
   * @param errorPanel
   * @param showSucessMessage
   * @param successPanel
   */
  public EcoMDCSpinnerDialogPanel(final String id, final boolean errorOccured, final Component errorPanel,
      final boolean showSucessMessage, final Component successPanel) {
    super(id);

    this.errorOccured = errorOccured;
    this.showSuccessMessage = showSucessMessage;
    this.successPanel = successPanel;
    this.errorPanel = errorPanel;
    // Without an error, the passed error panel is dropped and an empty container with the same id
    // takes its place, so the id is always bound.
    if (!errorOccured) {
      this.errorPanel = new WebMarkupContainer(EcoMDCSpinnerDialogPanel.WEB_COMPONENT_ERRORTEXT);
    }
    this.initComponents();
  }

  private void initComponents() {
    this.addTmpContainers();
    this.addSpinnerIcon();
    this.addSpinnerErrorText();
    this.addSpinnerSucessComponent();
  }

  private void addTmpContainers() {
    this.tmpSpinner = new WebMarkupContainer(EcoMDCSpinnerDialogPanel.WEB_CONTAINER_TMP_SPINNER);
    this.tmpSpinner.setOutputMarkupId(true);
    this.add(this.tmpSpinner);

    this.tmpContent = new WebMarkupContainer(EcoMDCSpinnerDialogPanel.WEB_CONTAINER_TMP_CONTENT);
    this.tmpContent.setOutputMarkupId(true);
    this.add(this.tmpContent);

  }

  /*
   * ###################################################################################
   * ### internal components section ###
   * ###################################################################################
   */

  private void addSpinnerSucessComponent() {
    this.add(this.successPanel);
    // The success component shows only when a success message is requested and no error occurred.
    // For example, showSuccessMessage true with errorOccured true still hides it.
    if (!this.showSuccessMessage || this.errorOccured) {
      this.successPanel.setVisibilityAllowed(false);
    }
  }

  private void addSpinnerErrorText() {
    this.add(this.errorPanel);
    // This is the mirror of the success rule: the error component is visible only after a failure.
    if (!this.errorOccured) {
      this.errorPanel.setVisibilityAllowed(false);
    }
  }

  private void addSpinnerIcon() {
    // The label text depends on the outcome: "cancel" after an error, "check_circle" otherwise.
    final String icon = this.errorOccured ? "cancel" : "check_circle";
    this.spinnerIcon = new Label(EcoMDCSpinnerDialogPanel.WEB_ICON_SUCCESS_FAIL, Model.of(icon)) {

      private static final long serialVersionUID = 1L;

      @Override
      protected void onComponentTag(final ComponentTag tag) {
        super.onComponentTag(tag);

        String iconClass = (String) tag.getAttributes().get("class");
        final String newIconClass = EcoMDCSpinnerDialogPanel.this.errorOccured
            ? EcoMDCSpinnerDialogPanel.WEB_CSS_CLASS_ERROR
            : EcoMDCSpinnerDialogPanel.WEB_CSS_CLASS_SUCCESS;

        // The outcome class is appended to any class already in the markup, so "icon" becomes
        // "icon mdc-spinner-icon-success". With no class attribute, the outcome class is set on
        // its own.
        if (iconClass == null) {
          iconClass = newIconClass;
        } else {
          iconClass += " " + newIconClass;
        }
        tag.getAttributes().put("class", iconClass);
      }
    };
    this.spinnerIcon.setOutputMarkupId(true);
    this.spinnerIcon.setOutputMarkupPlaceholderTag(true);
    // The success and error components are added to the panel itself, but the icon sits inside
    // tmpContent, so it appears only once the script reveals that container.
    this.tmpContent.add(this.spinnerIcon);
  }

  /*
   * ###################################################################################
   * ### abstract methods section ###
   * ###################################################################################
   */

  @Override
  public String getUserLocale() {
    // This panel supplies no locale of its own.
    return null;
  }
}
