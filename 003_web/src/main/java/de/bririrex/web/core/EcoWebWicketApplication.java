/*
 * Abstract base for authenticated Wicket applications. Subclasses supply a name and a controller.
 * init() sets the session class, enables upload progress and sends expired pages to sign-in. It
 * also turns on Spring injection and bean validation, then registers the application with the
 * controller.
 */
package de.bririrex.web.core;

import org.apache.wicket.authroles.authentication.AbstractAuthenticatedWebSession;
import org.apache.wicket.authroles.authentication.AuthenticatedWebApplication;
import org.apache.wicket.bean.validation.BeanValidationConfiguration;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;

public abstract class EcoWebWicketApplication extends AuthenticatedWebApplication  {
	
	protected abstract String getApplicationName();
	
	protected abstract EcoWebApplicationController getApplicationController();
	
	public EcoWebWicketApplication() {
		// This is called from the constructor, so a subclass override runs before the subclass's
		// own fields are initialised and must not read them.
		setName(getApplicationName());
	}
	
	
	@Override
	protected Class<? extends AbstractAuthenticatedWebSession> getWebSessionClass() {
		return EcoWebAuthenticationSession.class;
	}
	
	@Override
	protected void init() {
		super.init();

		getApplicationSettings().setUploadProgressUpdatesEnabled(true);
		getApplicationSettings().setPageExpiredErrorPage(getSignInPageClass());
		
		getComponentInstantiationListeners().add(new SpringComponentInjector(this));
		new BeanValidationConfiguration().configure(this);
		
		// This step comes last, so the controller receives an application that is already fully
		// configured.
		getApplicationController().setWicketApplication(this);
		
	}
	
	
	
}
