/*
 * Exposes a server callback as a global JavaScript function. Once the DOM is ready, `renderHead`
 * assigns Wicket's callback function to the name given in `methodName`, with one explicit argument
 * per entry in `methodParamList`. When client script calls that function, it sends a POST.
 * `respond` reads each listed parameter, trims it, uses "" for missing ones, and passes the map to
 * `handleResponse`.
 */
package de.bririrex.web.behavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.cycle.RequestCycle;

public abstract class EcoWebAjaxJavaScriptRequestBehavior extends AbstractDefaultAjaxBehavior {

	private static final long serialVersionUID = 1L;
	private String methodName;

	/**
	 * Parameter names. Their order fixes the order of the generated function's arguments, and they
	 * are also the keys of the map passed to `handleResponse`.
	 */
	private List<String> methodParamList;

	public EcoWebAjaxJavaScriptRequestBehavior(String methodName, String methodParam) {
		this(methodName);
		// A null single parameter yields an empty list, so the function takes no arguments.
		methodParamList = new ArrayList<String>();
		if (methodParam != null)
			methodParamList.add(methodParam);
	}

	public EcoWebAjaxJavaScriptRequestBehavior(String methodName, List<String> methodParamList) {
		this(methodName);
		this.methodParamList = methodParamList;
	}

	private EcoWebAjaxJavaScriptRequestBehavior(String methodName) {
		this.methodName = methodName;
	}

	@Override
	protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
		// POST is set before delegating so the callback sends its values as form parameters rather
		// than in the URL.
		attributes.setMethod(AjaxRequestAttributes.Method.POST);
		super.updateAjaxAttributes(attributes);
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);

		String callbackScript = getCallbackFunction(getCallbackParameters()).toString();
		// With `methodName` "onSave" and the parameter list ["id"], this renders "onSave=<function
		// taking id>;". The script runs on DOM ready, so calls made before that find no function.
		callbackScript = methodName + "=" + callbackScript + ";";
		response.render(OnDomReadyHeaderItem.forScript(callbackScript));
	}

	private CallbackParameter[] getCallbackParameters() {
		// Each name becomes an explicit callback parameter, which the generated function sends
		// under that name.
		CallbackParameter[] ret = new CallbackParameter[methodParamList.size()];
		for (int i = 0; i < methodParamList.size(); i++) {
			ret[i] = CallbackParameter.explicit(methodParamList.get(i));
		}
		return ret;
	}

	@Override
	protected void respond(AjaxRequestTarget target) {

		IRequestParameters params = RequestCycle.get().getRequest().getRequestParameters();
		Map<String, String> paramMap = new HashMap<String, String>();
		for (String paramName : methodParamList) {
			String paramStr = "";
			// A parameter that is missing or has no value maps to "", so `handleResponse` sees
			// every listed key.
			if ((params.getParameterValue(paramName) != null)
					&& (params.getParameterValue(paramName).toString() != null))
				paramStr = params.getParameterValue(paramName).toString().trim();
			paramMap.put(paramName, paramStr);
		}

		handleResponse(target, paramMap);
	}

	protected abstract void handleResponse(AjaxRequestTarget target, Map<String, String> paramMap);

}
