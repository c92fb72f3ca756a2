/*
 * Asks for the password of a protected share and, when it matches, marks the session so
 * EcoDMSDownloadPage lets the user through. The expected value arrives already hashed;
 * encryptPassword hashes the typed text the same way and the submit handler compares the two
 * strings. On success continueToOriginalDestination returns the user to the page that intercepted
 * to this one. On failure the error is reported on the submit button, which is the only reporter
 * the feedback panel's filter accepts.
 */
package de.bririrex.ecodms.download;

import de.bririrex.ecodms.web.core.EcoDMSWebPage;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCAjaxButton;
import de.bririrex.web.components.EcoMDCForm;
import de.bririrex.web.components.EcoMDCPasswordField;
import de.bririrex.web.components.EcoMDCSnackbarOk;

import java.util.Base64;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.feedback.IFeedbackMessageFilter;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;

@AuthorizeInstantiation("TOKEN_SIGNED_IN")
public class EcoDMSDownloadLoginPage extends EcoDMSWebPage
{
	private static final long serialVersionUID = 1L;

	/**
	 * Expected hash, passed in from index 1 of the share record.
	 */
	private String reqPass;

	public EcoDMSDownloadLoginPage(PageParameters params, String reqPass)
	{
		super();
		this.reqPass = reqPass;
	}

	private String encryptPassword(String plainpasswd)
	{
		String retval = "";
		if (plainpasswd != null)
		{
			// SHA-512 of the text, Base64 encoded into 88 characters; null input yields an empty
			// string, which cannot equal the non-empty hash EcoDMSDownloadPage passes in.
			retval = Base64.getEncoder().encodeToString(DigestUtils.sha512(plainpasswd));
		}
		return retval;
	}

	@Override
	protected void onInitialize()
	{
		EcoMDCForm<Void> form = new EcoMDCForm<Void>("loginform");
		form.add(new EcoMDCPasswordField("password", "Passwort", Model.of("")).setFullWidth(true)
				.setResetPassword(true));
		form.add(new EcoMDCAjaxButton("submit", Model.of(getString("login")), form)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onSubmit(AjaxRequestTarget target)
			{
				String inPass = form.get("password").getDefaultModelObjectAsString();
				inPass = encryptPassword(inPass);
				// compareTo returns 0 only for identical strings, so this is an exact,
				// case-sensitive match.
				if (inPass.compareTo(reqPass) == 0)
				{
					// EcoDMSDownloadPage clears this flag when a different download id is opened.
					EcoDMSWebSession.get().setDownloadPasswordAccepted(true);
					continueToOriginalDestination();
				}
				else
				{
					// error() is called on this button, which makes it the reporter the feedback
					// filter accepts.
					error(getString("passwordMismatch"));
					target.add(form.get("password"));
					target.add(form.get("feedback"));
				}
				super.onSubmit();
			}
		});
		form.add(new FeedbackPanel("feedback", new IFeedbackMessageFilter()
		{

			private static final long serialVersionUID = 1L;

			@Override
			public boolean accept(FeedbackMessage message)
			{
				// Messages reported by other components are kept out of this panel.
				if (message.getReporter() == form.get("submit"))
				{
					return true;
				}
				return false;
			}
		}).setOutputMarkupId(true));
		add(form);

		super.onInitialize();
	}

	@Override
	protected String getCss()
	{
		return null;
	}

	@Override
	public EcoMDCSnackbarOk getAlertSnackbar()
	{
		return null;
	}

	@Override
	protected String getApplicationIcon256x256()
	{
		return "../../static/images/ecodms-touch-icon.png";
	}

	@Override
	protected String getAppleApplicationIcon()
	{
		return "../../static/images/ecodms-touch-icon-apple.png";
	}

}
