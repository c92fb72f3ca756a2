/*
 * Renders a fixed palette of six colors as clickable swatches and keeps the selection in a String
 * model as hex codes, each followed by a semicolon. On initialization the model is parsed into an
 * ordered map of color to selected flag, and a list view draws one swatch per map entry. With
 * editing enabled, a click flips that entry and rewrites the model from the map. An inner behavior
 * wraps the panel's markup in an outlined field with a floating label. When requested, it also
 * adds a clear icon whose click reaches clearClicked through an Ajax callback.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;

public class EcoMDCColorChoice extends FormComponentPanel<String> implements EcoWebComponentInterface {

	private static final long	 serialVersionUID = 1L;
	private String					 label;
	/**
	 * Insertion-ordered map from hex code to selected flag; its order fixes both the swatch order
	 * and the order of codes written back to the model.
	 */
	private Map<String, Boolean>	 selectedColors;
	private boolean					 clearButton;
	/**
	 * Created only when clearButton is true; the wrapper markup reads its callback script only
	 * under the same flag, so it stays null otherwise.
	 */
	private AbstractDefaultAjaxBehavior clearCallListener;
	private boolean					 editable;

	public EcoMDCColorChoice (String id, String label, IModel<String> model, boolean clearButton, boolean editable) {
		super(id, model);
		this.label = label;
		this.add(new Transformer());
		this.clearButton = clearButton;
		this.editable = editable;
	}

	public EcoMDCColorChoice (String id, String label, IModel<String> model) {
		this(id, label, model, false, false);
	}

	@Override
	protected void onInitialize () {
		// Builds the map and adds the list view child before the parent initializes; the listener
		// has to exist before rendering because the wrapper asks it for its callback script.
		this.fillColorMap();
		if (clearButton)
			this.addClearCallListerner();
		super.onInitialize();
	}

	/**
	 * Receives the clear icon's Ajax request; its body is empty, so any reaction has to come from
	 * an overriding subclass.
	 */
	public void clearClicked (AjaxRequestTarget target) {
	}

	private void addClearCallListerner () {
		clearCallListener = new org.apache.wicket.ajax.AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond (AjaxRequestTarget target) {
				EcoMDCColorChoice.this.clearClicked(target);
			}
		};
		this.add(clearCallListener);
	}

	private void fillColorMap () {
		selectedColors = new LinkedHashMap<>();
		selectedColors.put("0000ff", false); // blue
		selectedColors.put("008000", false); // green
		selectedColors.put("00ffff", false); // aqua
		selectedColors.put("800080", false); // purple
		selectedColors.put("ff0000", false); // red
		selectedColors.put("ffff00", false); // yellow
		// A null model becomes an empty string so the split below always has text to work on.
		if (this.getModel().getObject() == null)
			this.getModel().setObject("");
		// Each semicolon-separated code marks its entry selected; empty pieces from a trailing
		// semicolon are skipped, and replace leaves the map unchanged for codes outside the
		// palette, so "ff0000;123456;" selects only red.
		for (String color : this.getModel().getObject().split(";"))
			if (!color.isEmpty())
				selectedColors.replace(color, true);
		// The list gets a copy of the keys, so the map stays the only place where selection is
		// tracked.
		ListView<String> listView = new ListView<String>("colorlist", new ArrayList<String>(selectedColors.keySet())) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem (ListItem<String> item) {
				Label label = new Label("colorentry") {
					private static final long serialVersionUID = 1L;
					@Override
					protected void onComponentTag (ComponentTag tag) {
						tag.append("style", String.format("background-color: #%s", item.getModelObject()), ";");
						// Selected swatches are 14px square and others 6px; with margins and the
						// two 1px borders both take 30px across (14+14+2 and 6+19+3+2).
						if (selectedColors.get(item.getModelObject())) {
							tag.append("style", "width: 14px", ";");
							tag.append("style", "height: 14px", ";");
							tag.append("style", "margin-left: 14px", ";");
						} else {
							tag.append("style", "width: 6px", ";");
							tag.append("style", "height: 6px", ";");
							tag.append("style", "margin-left: 19px", ";");
							tag.append("style", "margin-right: 3px", ";");
						}
						tag.append("style", "border: 1px solid gray;", ";");
						super.onComponentTag(tag);
					}
				};
				// Only editable instances attach the click handler; otherwise the swatches are
				// display-only.
				if (editable)
					label.add(new AjaxEventBehavior("click") {
						private static final long serialVersionUID = 1L;
						@Override
						protected void onEvent (AjaxRequestTarget target) {
							// Flips the clicked color, rewrites the model and repaints just this
							// swatch.
							selectedColors.replace(item.getModelObject(), !selectedColors.get(item.getModelObject()));
							updateModelData();
							target.add(label);
						}
					});
				item.add(label);
			}
		};
		listView.setOutputMarkupId(true);
		this.add(listView);
	}

	private void updateModelData () {
		// Rebuilds the model string from the map in palette order, so selecting red and then blue
		// yields "0000ff;ff0000;" and no selection yields an empty string.
		StringBuilder sb = new StringBuilder();
		for (String color : selectedColors.keySet())
			if (selectedColors.get(color)) {
				sb.append(color);
				sb.append(";");
			}
		this.setModelObject(sb.toString());
	}

	/**
	 * No input carries the panel's value; the swatch clicks keep the model current, so a form
	 * submit keeps the model's selection.
	 */
	@Override
	public void convertInput () {
		setConvertedInput(getModelObject());
	}

	@Override
	protected void onComponentTag (ComponentTag tag) {
		// Hides the panel's own tag; the visible frame comes from the markup the transformer
		// writes around it.
		tag.append("style", "display:none", "");
		super.onComponentTag(tag);
	}

	@Override
	public String getOuterDivId () {
		return "mdc_color_choice__" + this.getMarkupId();
	}

	/**
	 * Writes the outlined-field frame before the panel's markup and the closing label after it;
	 * transform returns the output unchanged, so only these surrounding writes alter the page.
	 */
	private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {
		private static final long serialVersionUID = 1L;

		@Override
		public void beforeRender (Component component) {
			getResponse()
				.write(String.format("<label id=\"%s\" class=\"eco-mdc-colorchoice mdc-text-field mdc-text-field--outlined mdc-text-field--fullwidth\">",
						getOuterDivId()));
			getResponse().write("<span class=\"mdc-notched-outline mdc-notched-outline--notched\">");
			getResponse().write("<span class=\"mdc-notched-outline__leading\"></span>");
			getResponse().write("<span class=\"mdc-notched-outline__notch\">");
			getResponse()
				.write(String.format(
						"<span class=\"mdc-floating-label mdc-floating-label--float-above\" id=\"colorlabel-%1$s\">%2$s</span>",
						getMarkupId(), label));
			getResponse().write("</span>");
			getResponse().write("<span class=\"mdc-notched-outline__trailing\"></span>");
			getResponse().write("</span>");

			// Empty element whose aria-labelledby points at the floating label's id.
			getResponse().write(String.format("<div aria-labelledby=\"colorlabel-%s\"></div>", getMarkupId()));
			super.beforeRender(component);

			// The clear icon's onclick runs the listener's callback script, whose server side
			// calls clearClicked.
			if (clearButton)
				getResponse()
					.write(String
						.format("<i style=\"position: absolute; right: 12px; bottom: 12px;\" id=\"clear_%1$s\" style=\"display:none;\" class=\"material-icons mdc-text-field__icon noselect\" tabindex=\"0\" onclick='%2$s'>clear</i>",
								getOuterDivId(), clearCallListener.getCallbackScript()));
		}

		@Override
		public void afterRender (Component component) {
			getResponse().write("</label>");
			super.afterRender(component);
		}

		@Override
		public String getAjaxRegionMarkupId (Component component) {
			return getOuterDivId();
		}

		@Override
		public CharSequence transform (Component component, CharSequence output) throws Exception {
			return output;
		}

	}

}
