/*
 * Publishes a global JavaScript function named by methodName; calling it in the browser posts its
 * arguments to this behavior's callback URL and returns the response text, while onRequest passes
 * the server side to a subclass. Subclasses must fill methodParamList before rendering, because
 * both parameter builders iterate it.
 */
package de.bririrex.web.behavior;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.AbstractAjaxBehavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;

public abstract class EcoWebAjaxJavaScriptResponseBehavior extends AbstractAjaxBehavior{
	private static final long serialVersionUID = 1L;
	protected String methodName;
	protected List<String> methodParamList;
	
	//#TODO specify also return type
	
	protected EcoWebAjaxJavaScriptResponseBehavior(String methodName) {
		this.methodName = methodName;
	}
	
	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);
		StringBuilder builder = new StringBuilder();
		// With methodName "f" and parameters [a, b], this yields "f=function(a_f, b_f){".
		builder.append(String.format("%1$s=function(%2$s){", methodName, getParamList()));
		// The synchronous call (async: false) makes the function wait, so the return sees the
		// response; if no success arrives, it returns ''.
		builder.append(String.format("var ecoResponse_%1$s = ''; $.ajax({ type: \"POST\", url: \"%2$s\", data: {%3$s}, async: false, success : function(text_%1$s) {ecoResponse_%1$s = text_%1$s; } });", 
				methodName, getCallbackUrl(), getParamDataList()));
		builder.append(String.format("return ecoResponse_%1$s; };", methodName));
		response.render(JavaScriptHeaderItem.forScript(builder.toString(), methodName));
	}
	
	private String getParamDataList() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < methodParamList.size(); i++) {
			// Each value is posted under its plain parameter name, e.g. "a : a_f".
			builder.append(String.format("%1$s : %1$s_%2$s", methodParamList.get(i), methodName));
			if (i < methodParamList.size()-1){
				builder.append(", ");
			}
		}
		return builder.toString();
	}
	
	private String getParamList() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < methodParamList.size(); i++) {
			builder.append(String.format("%1$s_%2$s", methodParamList.get(i), methodName));
			if (i < methodParamList.size()-1){
				builder.append(", ");
			}
		}
		return builder.toString();
	}
	
	/**
	 * Delegates the call-back to internalOnRequest
	 */
	@Override
	public void onRequest() {
		internalOnRequest();
	}
	
	protected abstract void internalOnRequest();

}
