/*
 * Lets users drop files onto a component and passes each file's bytes to the subclass.
 * `renderHead` installs a script that, on drop, reads every dropped file as a data URL and posts
 * it with a "fileName:" prefix. It posts to the callback URL stored in a tag attribute. `respond`
 * splits that string into name, MIME type and Base64 payload, decodes it and calls `processFile`.
 * Because each file is posted separately, `processFile` runs once per file, each time in its own
 * Ajax request. The drag handlers toggle a 'dropover' CSS class while a file hovers over the
 * element.
 */
package de.bririrex.web.behavior;

import javax.xml.bind.DatatypeConverter;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptContentHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.util.string.StringValue;

public abstract class EcoWebAjaxFileDropBehavior extends AbstractDefaultAjaxBehavior {

	private static final long serialVersionUID = 1L;

	@Override
	protected void respond(AjaxRequestTarget target) {
		RequestCycle requestCycle = RequestCycle.get();

		StringValue data = requestCycle.getRequest().getRequestParameters().getParameterValue("data");

		// Expected form: "fileName:a.txt;data:text/plain;base64,<payload>". Splitting on ';' gives
		// the name after the first ':', the type after the first ':' of the second part, and the
		// payload after the ','.
		String[] base64Data = data.toString().split(";");
		String fileName = base64Data[0].substring(base64Data[0].indexOf(':') + 1, base64Data[0].length());
		String dataType = base64Data[1].substring(base64Data[1].indexOf(':') + 1, base64Data[1].length());
		String binaryData = base64Data[2].substring(base64Data[2].indexOf(',') + 1, base64Data[2].length());
		byte[] rawData = DatatypeConverter.parseBase64Binary(binaryData);

		processFile(fileName, dataType, rawData, target);
	}

	protected abstract void processFile(String fileName, String dataType, byte[] rawData, AjaxRequestTarget target);

	@Override
	protected void onComponentTag(ComponentTag tag) {
		// The URL is stored on the tag so the shared upload function can read it through the
		// element's selector.
		tag.put("my:dropcontainer.callback", getCallbackUrl().toString());
		// Returning false from `dragover` cancels the browser default, which is what allows a drop
		// on this element.
		tag.put("ondragover", "return false;");
		tag.put("ondrop", "return AbstractFileDropAjaxBehavior_upload(event, '#" + getComponent().getMarkupId() + "');");
		tag.put("ondragenter", "$('#" + getComponent().getMarkupId() + "').addClass('dropover')");
		tag.put("ondragleave", "$('#" + getComponent().getMarkupId() + "').removeClass('dropover')");
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);

		// Adds `dataTransfer` to jQuery's copied event properties, so the wrapped drop event
		// exposes the dropped files.
		response.render(OnDomReadyHeaderItem.forScript("$.event.props.push('dataTransfer');"));
		// The script has a fixed id, so Wicket renders it once per page even if several components
		// use this behavior.
		response.render(JavaScriptContentHeaderItem.forScript(
				"function AbstractFileDropAjaxBehavior_upload(e, selector) {\n"
				+ "alert(e.dataTransfer.files[0].name);\n"
				+ "   var files = e.dataTransfer.files;\n"
				+ "   \n"
				+ "   $.each(files, function(i, file) {\n"

				+ "\tif(typeof Components !== 'undefined' && file instanceof Components.interfaces.nsIFile) {alert(file.leafName);};"
				+ "       var reader = new FileReader();\n"
				+ "       \n"
				+ "       reader.onload = function(input) {\n"
				+ "           var fileName = \"fileName:\" + file.name + \";\";\n"
				+ "           var base64data = input.target.result;\n"
				+ "           \n"
				+ "           Wicket.Ajax.post({\n"
				+ "               \"u\": $(selector).attr('my:dropcontainer.callback'),\n"
				+ "               \"ep\": {\n"
				+ "                   \"data\" : fileName + base64data,\n" + "               },\n"
				+ "           });\n"
				+ "           \n"
				+ "       };\n"
				+ "\n"
				+ "       reader.readAsDataURL(file);\n"
				+ "   });\n"
				+ "   \n"
				+ "   $(selector).removeClass('dropover');\n"
				+ "   \n"
				+ "   return false;   \n"
				+ "}\n",
				"AbstractFileDropAjaxBehavior-script"));
	}
}
