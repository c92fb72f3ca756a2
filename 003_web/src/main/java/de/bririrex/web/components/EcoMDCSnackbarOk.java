/*
 * Snackbar with a single confirm button, labelled by the localized "ok" resource.
 */
package de.bririrex.web.components;

import org.apache.wicket.model.Model;

/**
 * generic snackbar service
 */
public class EcoMDCSnackbarOk extends EcoMDCSnackbar {

  private static final long serialVersionUID = 1L;

  /**
   * ctor
   *
   * @param id
   */
  public EcoMDCSnackbarOk(final String id) {
    this(id, "");
  }

  /**
   * ctor
   *
   * @param id
   * @param text
   */
  public EcoMDCSnackbarOk(final String id, final String text) {
    // Passing a null button keeps the parent from attaching one, so the confirm button added below
    // is the only button.
    super(id, text, null);
    final EcoMDCAjaxLink<String> confirmButton = new EcoMDCAjaxLink<>(WEB_BUTTON_SNACKBAR,
        Model.of(this.getString("ok")));

    this.addButton(confirmButton);
  }
}
