/*
 * Shows one property of a pageable's current item as editable HTML and sends each browser edit
 * back to the server. The label reads its value through a property path into the pageable. An
 * input event on it makes the server reply with script that posts the element's HTML to a second
 * callback. That callback cleans the HTML, writes it into the model and hands it to the abstract
 * changed method.
 */
package de.bririrex.ecodms.web.notice;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.navigation.paging.IPageable;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

/**
 * 
 * EcoMDCPageable wicket component for displaying pageable entities. <br><br>
 * 
 *
 */
public abstract class EcoMDCPageable extends Panel  {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The pageable and selector together form the label's property path.
	 */
	private IPageable pageable;
	private String selector;
	private Boolean editable;
	private Label data;
	private AbstractDefaultAjaxBehavior retreiveCallback;
	
	
	/**
	 * One-shot flag: selectText sets it and the label's next head render consumes it.
	 */
	private boolean selectText = false;
	public EcoMDCPageable(String id, IPageable pageable, String selector, boolean editable) {
		super(id);
		
		this.pageable = pageable;
		this.selector = selector;
		this.editable = editable;
		
		setOutputMarkupId(true);
	}
	
	public abstract void changed(Object obj, AjaxRequestTarget target);

	
	public void selectText(AjaxRequestTarget target){
		selectText = true;
	}
	
	@Override
	protected void onInitialize() {
		
		// The path is evaluated on each read, so with selector "text" the label shows
		// pageable.getCurrentItem().getText() for whatever item is current.
		data = new Label("pageable", new PropertyModel<Object>(pageable, "currentItem."+selector)){
			private static final long serialVersionUID = 1L;

			@Override
			public void renderHead(IHeaderResponse response) {
				if(selectText){
					response.render(OnDomReadyHeaderItem.forScript(String.format("$('#%1$s').focus().click();$('#%1$s').selectText();", data.getMarkupId())));
				}
				// Cleared after rendering, so the focus-and-select script goes out only once per
				// selectText call.
				selectText = false;
				super.renderHead(response);
			}
			
		};
		data.setOutputMarkupId(true);
		// Escaping is off so stored HTML renders as markup; posted values pass through Jsoup
		// cleaning in respond.
		data.setEscapeModelStrings(false);
		// Creates retreiveCallback, which the input handler below relies on.
		addCallback();
		data.add(new AjaxEventBehavior("input") {
			private static final long serialVersionUID = 1L;

			// The input event only reaches the server; the script appended here makes a second
			// request carrying the label's HTML as parameter "data".
			protected void onEvent(AjaxRequestTarget target) {
				// send the edited HTML content back to the server callback
				String js = retreiveCallback.getCallbackFunctionBody(CallbackParameter.resolved("data", String.format("$('#%1$s').html()", data.getMarkupId()))).toString(); 
				target.appendJavaScript(js);
			}
		});

		add(data);
		super.onInitialize();
	}
	
	
	@Override
	protected void onBeforeRender() {
		// Re-read on every render, so setEditable takes effect on the next render.
		data.add(AttributeAppender.replace("contenteditable", Model.of(editable)));
		super.onBeforeRender();
	}
	
	public void setEditable(boolean editable){
		this.editable = editable;
	}


	private void addCallback() {
		 retreiveCallback = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				// Only the markup of the relaxed allow-list is kept, so no posted script is stored.
				String editedHtml = Jsoup.clean(getRequest().getRequestParameters().getParameterValue("data").toString(), "",
						Safelist.relaxed(), new Document.OutputSettings().prettyPrint(false));
				data.setDefaultModelObject(editedHtml);
				// Passes the model value just written, so subclasses receive the cleaned HTML.
				changed(data.getDefaultModelObject(), target);
			}
		};
		add(retreiveCallback);
	}
	

}
