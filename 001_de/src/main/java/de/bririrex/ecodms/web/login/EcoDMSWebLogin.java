/*
 * Builds the login page: a stateless form with an archive select, user, password and a hidden MFA
 * field, plus a change-password dialog. The submit button signs in through the session and chooses
 * the next step from the session's last error text. An expired password opens the dialog, a
 * required MFA code reveals the MFA field, and anything else shows in the page's feedback panel.
 * On success the selected archive is stored in the session and a separate AJAX callback sends the
 * browser to the main page. Requests with an "action" query parameter of "upload" or "download"
 * are handed to other pages before any of this is built.
 */
package de.bririrex.ecodms.web.login;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.download.EcoDMSDownloadPage;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.remote.upload.EcoDMSJsonUploadEndpoint;
import de.bririrex.ecodms.web.core.EcoDMSWebPage;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.main.EcoDMSWebMain;
import de.bririrex.web.components.EcoMDCAjaxButton;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCAjaxSubmitLink;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCPasswordField;
import de.bririrex.web.components.EcoMDCSelect;
import de.bririrex.web.components.EcoMDCSelectItem;
import de.bririrex.web.components.EcoMDCSnackbarOk;
import de.bririrex.web.components.EcoMDCStatelessForm;
import de.bririrex.web.components.EcoMDCTextfield;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.extensions.ajax.AjaxDisableComponentListener;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.feedback.IFeedbackMessageFilter;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

/**
 * This is the login page holding the login form.
 */
public class EcoDMSWebLogin extends EcoDMSWebPage {

    private static final long serialVersionUID = 1L;
    /**
     * Stylesheet path that getCss hands to the base page.
     */
    private static final String CSS = "static/css/login.css";
    private String user;
    private String pass;
    /**
     * Stays null until the MFA field is shown and filled, and onSubmit only passes it to the
     * session when it is non-null.
     */
    private String mfa = null;
    private EcoMDCSnackbarOk okSnackBar;
    private EcoMDCAjaxButton loginSubmit = null;
    private EcoMDCPasswordField mfaField = null;
    private EcoMDCPasswordField passField = null;

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);

        // Waits 1000 ms, then fades the login card to full opacity over 2000 ms.
        response.render(OnDomReadyHeaderItem.forScript("setTimeout(function(){"
                + "$('.ecodms-login-card').animate({opacity:1.0},2000,function(){});},1000);"));
        // Moves the logo to half the window height minus 174 and half the width plus 154, then
        // switches to calc() values so it keeps that place on resize. For a 1000 x 800 window it
        // lands at top 300, left 654.
        response.render(
                OnDomReadyHeaderItem.forScript("var height = $(window).height()/2 - 174; var "
                        + "width = $(window).width()/2 + 154;" +
                        "$('.ecodms-logo').css('z-index','999'); " +
                        "setTimeout(function(){$('.ecodms-logo').animate({top:height,left:width},2000,function()"
                        + "{$('.ecodms-logo').css('z-index','999');"
                        + "document.getElementById('ecodms-logo').style.top='calc( 50% - 174px )';"
                        + "document.getElementById('ecodms-logo').style.left='calc( 50% + 154px )';});},500);"));

        // Runs 1 ms after DOM ready and gives both text fields the MDC disabled class while the
        // card animation plays.
        response.render(OnDomReadyHeaderItem.forScript(String.format(
                // Deactivate username and password fields
                "setTimeout(function(){$('#mdc-text-field__username').addClass('mdc-text-field--disabled');"
                        + " $('#mdc-text-field__eco-password').addClass('mdc-text-field--disabled');"
                        + " $('#username').attr('disabled'); $('#password').attr('disabled');}, 1)")));

        // Runs at 2000 ms. It removes the disabled class and attribute from both fields and puts
        // focus on the username.
        response.render(OnDomReadyHeaderItem.forScript(String.format(
                // re-activate username and password fields
                "setTimeout(function(){$('#mdc-text-field__username').removeClass('mdc-text-field--disabled');"
                        + " $('#mdc-text-field__eco-password').removeClass('mdc-text-field--disabled');"
                        + " $('#username').removeAttr('disabled'); $('#password').removeAttr('disabled');"
                        + " $('#username').focus();}, 2000)")));
    }

    @Override
    protected void onInitialize() {
        // when action parameter is set: redirect to appropriate page
        String action = getRequest().getQueryParameters().getParameterValue("action").toString();
        // StringValue.toString() returns null when the parameter is absent, so it is null-checked.
        // The upload redirect returns before super.onInitialize, the snackbar or any form is set
        // up.
        if (action != null && action.compareTo("upload") == 0) {
            setResponsePage(new EcoDMSJsonUploadEndpoint(getPageParameters()));
            return;
        }
        // Stateless and unversioned, so the page can render without creating a stored page
        // version.
        super.onInitialize();
        setStatelessHint(true);
        setVersioned(false);
        addSnackBar();

        // when action parameter is set: redirect to appropriate page
        if (action != null && action.compareTo("download") == 0) {
            // The download redirect comes after addSnackBar, so this page already holds its alert
            // snackbar when it hands off.
            setResponsePage(new EcoDMSDownloadPage(getPageParameters()));
            return;
        }

        AbstractDefaultAjaxBehavior loginBehavior;
        // Callback that only redirects to the main page. A successful sign-in appends its callback
        // script, so the redirect happens in a second AJAX request.
        this.add(loginBehavior = new AbstractDefaultAjaxBehavior() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void respond(AjaxRequestTarget target) {
                setResponsePage(EcoDMSWebMain.class);
            }
        });

        // A session that is signed in and has the SIGNED_IN role goes straight to the main page.
        // In that case neither the form nor the password dialog is added.
        if (EcoDMSWebSession.exists() && EcoDMSWebSession.get().isSignedIn()
                && EcoDMSWebSession.get().getRoles().contains("SIGNED_IN")) {
            setResponsePage(EcoDMSWebMain.class);
        } else {
            EcoMDCStatelessForm<Void> loginForm = new EcoMDCStatelessForm<>("loginform");
            loginForm.setOutputMarkupId(true);
            FeedbackPanel errorPanel = new FeedbackPanel("feedback");
            // Shows only messages reported by the page itself, which are the
            // EcoDMSWebLogin.this.error calls in the submit handlers.
            errorPanel.setFilter(new IFeedbackMessageFilter() {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean accept(FeedbackMessage msg) {
                    if (msg.getReporter() == EcoDMSWebLogin.this) {
                        return true;
                    }
                    return false;
                }
            });
            errorPanel.setOutputMarkupId(true);
            List<EcoMDCSelectItem> items = new ArrayList<>();
            List<String> archives = EcoDMSWebSession.get().getArchives();

            // The select is built over the items list before it is filled. The last constructor
            // argument is 0.
            EcoMDCSelect<EcoMDCSelectItem> archiveSelection = new EcoMDCSelect<>("archives",
                    "Archiv", items, 0).setFullWidth(true);
            if (archives != null) {
                for (String archive : archives) {
                    // Each archive entry is split on EcoHelper.getByteOrderMark(), so every entry
                    // needs at least one separator, or data[1] throws. The second part is passed
                    // as the item's first argument and the first part as its second.
                    String[] data = archive.split(EcoHelper.getByteOrderMark());

                    items.add(new EcoMDCSelectItem(data[1], data[0]));
                }
                // With zero or one archive the select is hidden, and a successful login uses
                // items.get(0). With null archives items stays empty, and every submit fails with
                // "noarchive".
                if (archives.size() <= 1) {
                    archiveSelection.setVisible(false);
                } else {
                    archiveSelection.setIndex(0);
                }
            } else {
                archiveSelection.setVisible(false);
            }
            loginForm.add(archiveSelection);
            loginForm.add(errorPanel);
            loginForm.add(new EcoMDCTextfield("eco-user", getString("eco-user"), new PropertyModel<>(this, "user"))
            .setFullWidth(true).setOutlined(false).setRequired(true));
            passField = new EcoMDCPasswordField("eco-password", getString("eco-password"), new PropertyModel<>(this, "pass"))
                    .setFullWidth(true).setOutlined(false);
            passField = (EcoMDCPasswordField) passField.setResetPassword(true).setRequired(true).setOutputMarkupId(true);
            loginForm.add(passField);
            // Hidden through setVisibilityAllowed(false) until the server answers MFA-REQUIRED.
            // Wicket skips validation of invisible components, so the required flag only counts
            // once it is shown.
            mfaField = new EcoMDCPasswordField("eco-mfa", getString("eco-mfa"), new PropertyModel<>(this, "mfa"));
            mfaField = (EcoMDCPasswordField) mfaField.setFullWidth(true).setOutlined(false).setRequired(true).setOutputMarkupId(true)
                    .setVisibilityAllowed(false);
            loginForm.add(mfaField);
            loginForm.add(loginSubmit = new EcoMDCAjaxButton("eco-submit", Model.of(getString("eco-login"))) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    super.onSubmit(target);
                    // Repeats the page-level signed-in check at submit time, because the session
                    // may have signed in since the page was rendered.
                    if (EcoDMSWebSession.exists() && EcoDMSWebSession.get().isSignedIn()
                            && EcoDMSWebSession.get().getRoles().contains("SIGNED_IN")) {
                        getAlertSnackbar().show(getString("userAlreadyLoggedIn"), target);
                    } else {
                        EcoDMSWebSession session = EcoDMSWebSession.get();
                        if (mfa != null) {
                            session.setMfaCode(mfa);
                        }
                        // An empty items list short-circuits, so signIn is never called. The error
                        // read next may then be null or left over from an earlier attempt.
                        if (items.isEmpty() || !session.signIn(user, pass)) {
                            String error = session.getLastError();
                            // NORIGHTS wins over the missing-archive message. For example, items
                            // empty with last error null yields getString("noarchive").
                            if (error != null && error.equals("NORIGHTS")) {
                                error = getString("norights");
                            } else {
                                if (items.isEmpty()) {
                                    error = getString("noarchive");
                                }
                            }

                            // Expiry is detected by the English or German message prefix. The
                            // dialog gets the entered password as the current one and is cleared
                            // before it is shown.
                            if (error != null && (error.startsWith("Password expired") || error.startsWith("Passwort abgelaufen"))) {
                                EcoDMSWebLogin.this.error(error);
                                target.add(errorPanel);
                                target.add(loginForm);
                                /* Let the user change the password */
                                EcoMDCDialog dlg = (EcoMDCDialog) getPage().get("eco-login-pwdialog");
                                EcoDMSWebChangePassword changePass = (EcoDMSWebChangePassword) dlg.getTextComponent();
                                changePass.setCurrentPassword(pass);
                                changePass.clearInputs(target);
                                dlg.show(target);
                            } else {
                                // Check for MFA login
                                if (error != null && error.startsWith("MFA-REQUIRED")) {
                                    passField.setResetPassword(false);
                                    mfaField.setVisibilityAllowed(true);
                                    target.appendJavaScript(String.format("$('#%1$s').prop('disabled',false);", getMarkupId()));
                                    target.add(loginForm);
                                    target.focusComponent(mfaField);
                                } else {
                                    // Any other failure shows the error; the page stays in the
                                    // session, so the next attempt is sent from this form.
                                    EcoDMSWebLogin.this.error(error);
                                    // Every failure path re-enables the button itself, because the
                                    // call listener's complete handler never does it.
                                    passField.setResetPassword(true);
                                    target.appendJavaScript(String.format("$('#%1$s').prop('disabled',false);", getMarkupId()));
                                    target.add(loginForm);
                                    target.add(errorPanel);
                                }
                            }
                        } else {
                            // The archive id comes from the select when it is visible, otherwise
                            // from the only item. Items is known to be non-empty here because the
                            // empty case failed above.
                            if (archiveSelection.isVisible()) {
                                session.setSelectedArchive(archiveSelection.getSelectedItem().getId());
                            } else {
                                session.setSelectedArchive(items.get(0).getId());
                            }
                            // The redirect is left to loginBehavior instead of calling
                            // setResponsePage in this request.
                            target.appendJavaScript(loginBehavior.getCallbackScript());
                        }
                    }
                }

                @Override
                protected void onError(AjaxRequestTarget target) {
                    // Runs when form validation fails, for example an empty required field. The
                    // button is re-enabled here, since the listener leaves it disabled.
                    target.appendJavaScript(String.format("$('#%1$s').prop('disabled',false);", getMarkupId()));
                    super.onError(target);
                }

                @Override
                protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                    super.updateAjaxAttributes(attributes);
                    // AjaxDisableComponentListener disables the button while the call runs.
                    // Returning null from the complete handler keeps it disabled afterwards, so
                    // each branch must re-enable it.
                    attributes.getAjaxCallListeners().add(new AjaxDisableComponentListener() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public CharSequence getCompleteHandler(Component component) {
                            // Do not enable the button again
                            return null;
                        }
                    });
                }
            });
            add(loginForm);
            EcoDMSWebChangePassword changePass = new EcoDMSWebChangePassword("dialogText");
            final EcoMDCDialog changePw = new EcoMDCDialog("eco-login-pwdialog", getString("changePassword"), "");
            changePw.setTextComponent(changePass);
            // The OK link submits the change-password panel's own form, so its fields are
            // validated before onSubmit.
            changePw.addButtonNoOnClick(new EcoMDCAjaxSubmitLink("ok", Model.of(getString("ok")), changePass.getForm()) {
                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target) {
                    EcoDMSWebSession session = EcoDMSWebSession.get();
                    // The client is closed by try-with-resources. When modifyUserPassword returns
                    // false nothing else happens, and the dialog stays open.
                    try (EcoDMSWicketClient client = new EcoDMSWicketClient()) {
                        if (client.modifyUserPassword(EcoDMSWebSession.getServer(), EcoDMSWebSession.getPort(), user,
                                changePass.getOldPassword(), changePass.getNewPassword(), "ecoDMSWeb_" + session.getId())) {
                            // After a password change the new password is kept for the retry below
                            // and for any later submit of the login form.
                            pass = changePass.getNewPassword();
                            if (items.isEmpty() || !session.signIn(user, pass)) {
                                // The re-login can also demand MFA. In that case it clears the
                                // feedback with an empty error, closes the dialog and reveals the
                                // MFA field, the same as in the login button.
                                if (session.getLastError() != null && session.getLastError().startsWith("MFA-REQUIRED")) {
                                    EcoDMSWebLogin.this.error("");
                                    session.setPass(changePass.getNewPassword());
                                    changePw.close(target);
                                    passField.setResetPassword(false);
                                    mfaField.setVisibilityAllowed(true);
                                    target.appendJavaScript(String.format("$('#%1$s').prop('disabled',false);", getMarkupId()));
                                    target.add(loginForm);
                                    target.focusComponent(mfaField);
                                    super.onSubmit(target);
                                } else {
                                    // On any other re-login failure the new password is still
                                    // stored in the session, the feedback panel is refreshed and
                                    // the dialog closes.
                                    session.setPass(changePass.getNewPassword());
                                    target.add(errorPanel);
                                    changePw.close(target);
                                }
                            } else {
                                // A successful re-login picks the archive the same way the login
                                // button does, then triggers the same main-page callback.
                                if (archiveSelection.isVisible()) {
                                    session.setSelectedArchive(archiveSelection.getSelectedItem().getId());
                                } else {
                                    session.setSelectedArchive(items.get(0).getId());
                                }
                                session.setPass(changePass.getNewPassword());
                                changePw.close(target);
                                super.onSubmit(target);
                                target.appendJavaScript(loginBehavior.getCallbackScript());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during the change, including from the client, shows its
                        // message and closes the dialog. It also re-enables the element whose
                        // markup id this link returns.
                        EcoDMSWebLogin.this.error(e.getMessage());
                        target.add(errorPanel);
                        target.add(loginForm);
                        target.appendJavaScript(String.format("$('#%1$s').prop('disabled',false);", getMarkupId()));
                        changePw.close(target);
                        super.onSubmit(target);
                    }
                }

                @Override
                protected void onError(AjaxRequestTarget target) {
                    super.onError(target);
                }
            });
            changePw.addButton(new EcoMDCAjaxLink<String>("cancel", Model.of(getString("cancel"))) {
                private static final long serialVersionUID = 1L;

                @Override
                public void onClick(AjaxRequestTarget target) {
                    // Cancel only closes the dialog, and the login form stays as it was.
                    changePw.close(target);
                    super.onClick(target);
                }
            });

            add(changePw);
        }
    }

    /**
     * Adds the OK snack bar.
     */
    public void addSnackBar() {
        // Created during onInitialize before any redirect check except upload. getAlertSnackbar
        // returns this instance, which the submit handler uses for the already-logged-in notice.
        okSnackBar = new EcoMDCSnackbarOk("okSnackBar");

        add(okSnackBar);
    }

    @Override
    protected String getCss() {
        return CSS;
    }

    @Override
    public EcoMDCSnackbarOk getAlertSnackbar() {
        return okSnackBar;
    }

    @Override
    protected String getApplicationIcon256x256() {
        // The icon path is relative, two levels up from the page's URL.
        return "../../static/images/ecodms-touch-icon.png";
    }

    @Override
    protected String getAppleApplicationIcon() {
        return "../../static/images/ecodms-touch-icon-apple.png";
    }
}
