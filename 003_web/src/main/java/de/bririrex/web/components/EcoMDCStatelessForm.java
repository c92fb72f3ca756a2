package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.StatelessForm;
import org.apache.wicket.model.IModel;

/**
 * Stateless form that can also ask the client to run blur-triggered validation.
 */
public class EcoMDCStatelessForm<T> extends StatelessForm<T>implements EcoWebComponentInterface {

  private static final long serialVersionUID = 1L;

  public EcoMDCStatelessForm(final String id) {
    super(id);
  }

  public EcoMDCStatelessForm(final String id, final IModel<T> model) {
    super(id, model);
  }

  /**
   * use this method to validate a form that has "one-way" components in it that
   * trigger a change of some sorts without entering something into the form that
   * would trigger a validation automatically.
   */
  public void doValidate(final AjaxRequestTarget target) {
    // Blurs every input inside this form in the browser, so validation tied to blur events runs
    // without the user typing.
    final StringBuilder refresh = new StringBuilder("$('#").append(this.getMarkupId()).append("').each(function(){");
    refresh.append("$(this).find(':input').blur();");
    refresh.append("$(this).find(':select').blur();");
    refresh.append("});");

    target.appendJavaScript(refresh.toString());
  }

}
