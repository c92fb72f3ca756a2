/*
 * Builds a Wicket panel with a change-password form of three password fields, each bound by a
 * property model to a field of this panel. The constructor creates the form, and onInitialize
 * fills it and adds it to the panel. Callers pass the expected current password through
 * setCurrentPassword, read the entries through the getters, and reset them with clearInputs, which
 * also repaints the form over Ajax.
 */
package de.bririrex.ecodms.web.login;

import de.bririrex.web.components.EcoMDCForm;
import de.bririrex.web.components.EcoMDCPasswordField;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class EcoDMSWebChangePassword extends Panel {

  private static final long serialVersionUID = 1L;

  private String oldPassword;
  /**
   * Expected current password that the old-password validator compares against; while it is null,
   * every entry fails that check.
   */
  private String curPass;
  private String newPassword;
  private String retypePassword;

  private EcoMDCForm<Void> changePass;

  public EcoDMSWebChangePassword(String id) {
    super(id);
    addForm();
  }

  @Override
  protected void onInitialize() {
    // The inputs call getString for their labels, which looks up resource keys through the
    // component hierarchy, so they are built here rather than in the constructor.
    addInputs();
    super.onInitialize();
  }

  public void setCurrentPassword(String curPass) {
    this.curPass = curPass;
  }

  private void addForm() {
    changePass = new EcoMDCForm<>("changePass");
  }

  public void clearInputs(AjaxRequestTarget target) {
    oldPassword = null;
    newPassword = null;
    retypePassword = null;

    // Only the model fields are nulled, and the form must be repainted so the browser drops the
    // old values; curPass is kept.
    target.add(changePass);
  }

  private void addInputs() {
    EcoMDCPasswordField currentPass =
        new EcoMDCPasswordField(
            "input_old", getString("oldPassword"), new PropertyModel<String>(this, "oldPassword"));
    currentPass.setFullWidth(true).setResetPasswordToFalseOnDetach(true);
    currentPass.add(
        new IValidator<String>() {
          private static final long serialVersionUID = 1L;

          public void validate(IValidatable<String> validatable) {
            String data = validatable.getValue();
            if (!data.equals(curPass)) {
              validatable.error(new ValidationError(getString("pwInvalid")));
            }
          }
        });
    changePass.add(currentPass);

    EcoMDCPasswordField newPass =
        new EcoMDCPasswordField(
            "input_new", getString("newPassword"), new PropertyModel<String>(this, "newPassword"));
    newPass.setFullWidth(true).setResetPasswordToFalseOnDetach(true);
    changePass.add(newPass);

    EcoMDCPasswordField retype =
        new EcoMDCPasswordField(
            "input_retype",
            getString("retypePassword"),
            new PropertyModel<String>(this, "retypePassword"));
    retype.setFullWidth(true).setResetPasswordToFalseOnDetach(true);
    retype.add(
        new IValidator<String>() {
          private static final long serialVersionUID = 1L;

          public void validate(IValidatable<String> validatable) {
            String data = validatable.getValue();
            // The entry is compared with the new-password field's current model value through
            // equals, so a difference in case also fails.
            if (!data.equals(newPass.getModelObject())) {
              validatable.error(new ValidationError(getString("pwNotEquals")));
            }
          }
        });
    changePass.add(retype);

    add(changePass);
  }

  public String getOldPassword() {
    return oldPassword;
  }

  public String getNewPassword() {
    return newPassword;
  }

  public String getRetypePassword() {
    return retypePassword;
  }

  public EcoMDCForm<?> getForm() {
    return changePass;
  }
}
