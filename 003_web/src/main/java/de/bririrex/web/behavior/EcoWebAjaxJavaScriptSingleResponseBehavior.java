/*
 * Ajax behavior that reads a fixed set of request parameters, trims them into a map and answers
 * with plain text built by a subclass. The parameter names are set at construction.
 * internalOnRequest collects their values and schedules a handler that writes the string from
 * getResponse once the current handler is done.
 */
package de.bririrex.web.behavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wicket.request.IRequestCycle;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.http.WebResponse;

public abstract class EcoWebAjaxJavaScriptSingleResponseBehavior extends EcoWebAjaxJavaScriptResponseBehavior {

	private static final long serialVersionUID = 1L;

	public EcoWebAjaxJavaScriptSingleResponseBehavior(final String methodName, final String methodParam) {
		super(methodName);
		methodParamList = new ArrayList<String>();
		methodParamList.add(methodParam);
	}

	public EcoWebAjaxJavaScriptSingleResponseBehavior(final String methodName, final List<String> methodParamList) {
		super(methodName);
		this.methodParamList = methodParamList;
	}

	@Override
	protected void internalOnRequest() {
		final IRequestParameters params = RequestCycle.get().getRequest().getRequestParameters();

		final Map<String, String> paramMap = new HashMap<String, String>();
		for (final String paramName : methodParamList) {
			String paramStr = "";
			// A missing parameter, or one whose value string is null, maps to an empty string, so
			// every configured name has an entry in the map.
			if ((params.getParameterValue(paramName) != null) && (params.getParameterValue(paramName).toString() != null)) {
				paramStr = params.getParameterValue(paramName).toString().trim();
			}
			paramMap.put(paramName, paramStr);
		}

		// The handler captures the map, so getResponse runs later, while the scheduled response is
		// written.
		RequestCycle.get().scheduleRequestHandlerAfterCurrent(new IRequestHandler() {
			@Override
			public void respond(final IRequestCycle requestCycle) {
				final WebResponse response = (WebResponse) requestCycle.getResponse();
				response.setContentType("application/text");
				response.write(getResponse(paramMap));
			}
		});
	}

	protected abstract String getResponse(Map<String, String> parameter);

}
