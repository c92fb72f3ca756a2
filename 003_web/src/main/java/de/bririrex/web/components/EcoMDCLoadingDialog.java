/*
 * A spinner dialog that runs doAction while showing a loading panel, then reports the outcome
 * through the dialog's own hooks. getLoadingPanel builds an anonymous loading panel that forwards
 * the action, the messages and the result panels back to this dialog. renderHead adds the dialog's
 * stylesheet after the parent's header items.
 */
package de.bririrex.web.components;

import java.util.Optional;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;

/**
 * <code>EcoMDCLoadingDialog</code>
 * 
 *
 */
public abstract class EcoMDCLoadingDialog extends EcoMDCSpinnerDialog {
	private static final long serialVersionUID = 1L;

	private static final String CSS = "static_webcomponents/css/loadingDialog.css";	
	
	@Override
	public void renderHead(final IHeaderResponse response) {
		
		super.renderHead(response);
		response.render(CssReferenceHeaderItem.forUrl(CSS));
	}
	
	/**
	 * constructor
	 * @param id the component id
	 */
	public EcoMDCLoadingDialog(String id) {
		super(id, true);
	}

	/**
	 * return the loading panel
	 */
	@Override
	protected WebMarkupContainer getLoadingPanel(String panelId) {
		return new EcoMDCLoadingDialogLoadingPanel(panelId) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void doAction() throws Exception {				
				// Works only inside an Ajax request: the current target is looked up, and
				// Optional.get throws if there is none.
				EcoMDCLoadingDialog.this.doAction(getRequestCycle().find(AjaxRequestTarget.class).get());
			}	
			
			@Override
			protected String getActionFailedMessage(Exception e) {
				return EcoMDCLoadingDialog.this.getActionFailedMessage(e);
			}

			@Override
			protected void onContentLoaded(Component content, Optional target) {
				super.onContentLoaded(content, target);				

				// Without an Ajax target no hooks run. On success, internalOnSuccess always runs,
				// while onSuccess runs here only when no success message is shown. On error,
				// internalOnError and then onError receive the stored exception.
				if (target.isPresent()) {
					if (!this.errorOccured()) {
						EcoMDCLoadingDialog.this.internalOnSuccess((AjaxRequestTarget)target.get());
						if (!showSuccessMessage()) {
							EcoMDCLoadingDialog.this.onSuccess((AjaxRequestTarget)target.get());
						}						
					} else {
						EcoMDCLoadingDialog.this.internalOnError(getException(), (AjaxRequestTarget)target.get());
						EcoMDCLoadingDialog.this.onError(getException(), (AjaxRequestTarget)target.get());
					}
				}
			}	
			
			@Override
			protected boolean showSuccessMessage() {
				return EcoMDCLoadingDialog.this.showSuccessMessage();
			}
			
			@Override
			protected String getSuccessMessage() {
				return EcoMDCLoadingDialog.this.getSuccessMessage();				
			}
			
			@Override
			protected Component getSuccessPanel(String id) {
				return EcoMDCLoadingDialog.this.getSuccessPanel(id);
			}
			
			@Override
			protected Component getErrorPanel(String id, Exception e) {
				return EcoMDCLoadingDialog.this.getErrorPanel(id, e);
			}			
			
		};
	}	
	

}
