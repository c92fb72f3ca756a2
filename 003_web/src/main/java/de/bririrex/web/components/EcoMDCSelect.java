/*
 * Wraps a Wicket drop-down choice in Material Components select markup and keeps the browser-side
 * MDCSelect widget in step with the server model. The constructor loads the choices and picks the
 * initial item by position. onInitialize then attaches the markup transformer, the validation and
 * change behaviors and, for nullable selects, a clear button with its own Ajax callback. During
 * rendering the transformer writes the wrapper, floating label, clear icon and helper text around
 * the native select, and renderHead creates the MDCSelect on DOM ready. The selectedIndex field is
 * a cache that getSelectedIndex recomputes from the model each time it is called.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxFormComponentValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class EcoMDCSelect<T extends Serializable> extends DropDownChoice<T> implements EcoWebComponentInterface {
	private static final long serialVersionUID = 1L;
	private String				label;
	private boolean				fullWidth				= false;
	private boolean				allowNullable;
	private boolean				hasEmptyEntry			= false;
	private boolean				showHelpText			= true;
	/**
	 * Position of the selected choice, -1 for none; setIndex, clearInput and getSelectedIndex all
	 * write it.
	 */
	private int					selectedIndex			= -1;

	/**
	 * Created only in onInitialize when allowNullable is true; afterRender reads it only under the
	 * same condition.
	 */
	private AbstractDefaultAjaxBehavior clearCallListener;

	public EcoMDCSelect(final String id, String label, List<T> listData, int selectedIndex, boolean allowNullable) {
		super(id);
		this.label = label;
		this.selectedIndex = selectedIndex;
		this.allowNullable = allowNullable;
		// Option labels come from each item's "value" property and option values from its "id"
		// property, so T must expose both.
		ChoiceRenderer<T> choiceRenderer = new ChoiceRenderer<>("value", "id");
		setChoiceRenderer(choiceRenderer);
		// A null list becomes an empty one so the size checks below and in setIndex work.
		if (listData == null) {
			listData = new ArrayList<>();
		}
		setChoices(listData);
		setIndex(selectedIndex);
		// Any index outside 0..size-1 leaves the component with a fresh null model, for example
		// index 3 on a three-item list.
		if (listData.isEmpty() || selectedIndex < 0 || selectedIndex >= listData.size()) {
			setDefaultModel(Model.of((T) null));
			setModelObject(null);
		}

	}

	/**
	 * Writes the MDC wrapper around the select tag. As the Ajax region provider it makes Ajax
	 * repaints replace the whole outer span instead of only the select, so the wrapper is not
	 * nested a second time.
	 */
	private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {
		private static final long serialVersionUID = 1L;

		/**
		 * Output is passed through unchanged; the markup is added in beforeRender and afterRender.
		 */
		public CharSequence transform(Component component, CharSequence output) throws Exception {
			return output;
		}

		@Override
		public void beforeRender(Component component) {
			// The span and div opened here are closed in afterRender: the div by the "</div>"
			// after the label and clear icon, and the span last.
			StringBuilder builder = new StringBuilder();
			String extendedClasses = "";
			if (isFullWidth()) {
				extendedClasses += "mdc-text-field--fullwidth-eco ";
			}
			builder.append(String.format("<span id=\"%1$s\">", getOuterDivId() + "_outer"));

			// The component id is added as an extra CSS class; the full-width class is added only
			// after setFullWidth(true).
			builder.append(String.format("<div style=\"min-width:200px;\" id=\"%1$s\" class=\"mdc-select %2$s %3$s\" data-mdc-auto-init=\"MDCSelect\">", getOuterDivId() + "_select", getId(), extendedClasses));
			getResponse().write(builder.toString());
			super.beforeRender(component);
		}

		@Override
		public void afterRender(Component component) {
			StringBuilder builder = new StringBuilder();
			// A null label is replaced in the field itself, so getSelectLabel returns "" after the
			// first render.
			if (label == null)
				label = "";

			builder.append(String.format("" + "<label for=\"%1$s\" class=\"mdc-floating-label\">%2$s</label>"
					+ "<div class=\"mdc-line-ripple\"></div>", getMarkupId(), label));

			// The clear icon is written whenever the select is nullable, but hidden while nothing
			// is selected or the select is disabled, so the change behavior can show or hide it
			// later without a repaint.
			if (allowNullable) {
				if (getDefaultModelObject() != null && EcoMDCSelect.this.isEnabled()) {
					// Clicking the icon runs the clear listener's Ajax callback, which ends in
					// clearInput.
					builder.append(String.format("<i id=\"clear_%1$s\" " + "class=\"material-icons mdc-select__icon mdc-select__icon_trailing noselect\" "
							+ "tabindex=\"0\" onclick='%2$s'>clear</i>", getOuterDivId(), clearCallListener.getCallbackScript()));
				} else {
					builder.append(String.format("<i id=\"clear_%1$s\" style=\"display:none;\" "
									+ "class=\"material-icons mdc-select__icon mdc-select__icon_trailing noselect\" " + "tabindex=\"0\" onclick='%2$s'>clear</i>",
							getOuterDivId(), clearCallListener.getCallbackScript()));
				}
			}

			builder.append("</div>");

			// The element id is the markup id plus "_helptext", a place for validation messages.
			if (showHelpText) {
				builder.append(
						String.format("<p id=\"%s_helptext\"" + "class=\"mdc-text-field-helper-text mdc-text-field-helper-text--validation-msg mdc-text-field-helper-text--persistent\" "
								+ "aria-hidden=\"true\"></p>", getMarkupId()));
			}
			builder.append("</span>");
			getResponse().write(builder.toString());
			super.afterRender(component);
		}

		@Override
		public String getAjaxRegionMarkupId(Component component) {

			return getOuterDivId() + "_outer";
		}

	}

	public EcoMDCSelect(String id, String label, List<T> listData, int selectedIndex) {
		this(id, label, listData, selectedIndex, false);
	}

	public EcoMDCSelect(String id, String label, List<T> listData) {
		this(id, label, listData, -1, false);
	}

	/**
	 * For markup id "sel4" this gives "mdc_select__sel4", from which the transformer derives
	 * "mdc_select__sel4_outer", "mdc_select__sel4_select" and the clear icon id
	 * "clear_mdc_select__sel4".
	 */
	public String getOuterDivId() {
		return "mdc_select__" + getMarkupId();
	}

	public void setShowHelpText(boolean show) {
		this.showHelpText = show;
	}

	/**
	 * Resets the server side to no selection. For nullable selects it then triggers the browser
	 * change event, so the change behaviors run again, and hides the clear icon. updateIndex
	 * finally pushes index -1 to the MDC widget.
	 */
	public void clearInput(AjaxRequestTarget target) {
		selectedIndex = -1;
		setModelObject(null);
		if (allowNullable) {
			target.appendJavaScript(String.format("$('#%1$s').change();", getMarkupId()));
			target.appendJavaScript(String.format("$('#clear_%1$s').hide();", getOuterDivId()));
		}
		updateIndex(target);
	}

	/**
	 * Finds the model object's position by comparing renderer id values with each choice; for
	 * example, choices with ids "a", "b", "c" and a model with id "b" give 1. A null model or no
	 * match gives -1, and the result is also stored in selectedIndex.
	 */
	public int getSelectedIndex() {
		int index = -1;
		if (getDefaultModel() != null && getModelObject() != null) {

			for (T item : getChoices()) {
				index++;
				String id1 = getChoiceRenderer().getIdValue(item, 0);
				String id2 = getChoiceRenderer().getIdValue(getModelObject(), 0);

				if (id1.equals(id2)) {
					selectedIndex = index;
					return selectedIndex;
				}
			}
		}
		selectedIndex = -1;
		return selectedIndex;
	}

	public List<? extends T> getItems() {
		return getChoices();
	}

	public T getSelectedItem() {
		return getModelObject();
	}

	/**
	 * Returns null for any index outside 0..size-1 instead of throwing.
	 */
	public T getItem(int index) {
		if (!(index < 0 || index > getChoices().size() - 1)) {
			return getChoices().get(index);
		}
		return null;
	}

	/**
	 * @return the fullWidth
	 */
	public boolean isFullWidth() {
		return fullWidth;
	}

	/**
	 * @param fullWidth
	 *     the fullWidth to set
	 */
	public EcoMDCSelect<T> setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
		return this;
	}

	public T setIndex(int index) {
		return setIndex(index, null);
	}

	/**
	 * A valid index replaces the model with a new Model holding that choice, dropping any model
	 * bound before; with a target the client widget is also updated. An invalid index sets a null
	 * model and sends nothing to the client, even when a target is given.
	 */
	public T setIndex(int index, AjaxRequestTarget target) {
		if (!(index < 0 || index > getChoices().size() - 1)) {
			selectedIndex = index;
			T selected = getChoices().get(selectedIndex);
			setDefaultModel(Model.of(selected));
			if (target != null) {
				updateIndex(target);
			}
			return selected;
		}
		setDefaultModel(Model.of((T) null));
		setModelObject(null);
		return null;
	}

	/**
	 * Creates an MDCSelect on the "_select" div and sets its selectedIndex to the position
	 * recomputed from the model.
	 */
	private void updateIndex(AjaxRequestTarget target) {
		target.appendJavaScript(String
				.format("const select_%1$s = new mdc.select.MDCSelect(document.querySelector('#%3$s')); select_%1$s.selectedIndex=%2$s;",
						getMarkupId(), String.valueOf(getSelectedIndex()), getOuterDivId()+"_select"));
	}

	public String getSelectLabel() {
		return label;
	}

	public void setSelectLabel(String label) {
		this.label = label;
	}

	/**
	 * Hook called by the change behavior with the recomputed index; it is empty here, for
	 * subclasses to override.
	 */
	public void indexChanged(int newIndex, AjaxRequestTarget target) {
	}

	@Override
	protected CharSequence getDefaultChoice(String selectedValue) {
		return "";
	}

	@Override
	protected void onComponentTag(ComponentTag tag) {
		// Forces a select tag whatever element the markup uses.
		tag.setName("select");
		super.onComponentTag(tag);
	}

	@Override
	protected void onInitialize() {
		// Flags whether any choice renders with an empty display text.
		for (T item : getChoices()) {
			if (getChoiceRenderer().getDisplayValue(item).toString().isEmpty()) {
				hasEmptyEntry = true;
				break;
			}
		}
		// Nullable selects get the clear callback plus a change behavior that shows the clear icon
		// only for an enabled select with a value.
		if (allowNullable) {
			addClearCallListener();
			add(new AjaxFormComponentUpdatingBehavior("change") {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onUpdate(AjaxRequestTarget target) {
					if (getModelObject() != null && EcoMDCSelect.this.isEnabled()) {
						target.appendJavaScript(String.format("$('#clear_%1$s').show();", getOuterDivId()));
					} else {
						target.appendJavaScript(String.format("$('#clear_%1$s').hide();", getOuterDivId()));
					}
				}

			});
		}
		add(new Transformer());
		add(new EcoWebAjaxFormComponentValidatorBehavior());
		setNullValid(false);
		add(new AttributeAppender("class", " mdc-select__native-control"));
		// Runs for every select: once a value is set it removes the invalid style from a required
		// select, then reports the new position to indexChanged.
		add(new OnChangeAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				if (isRequired() && getModelObject() != null) {
					target.appendJavaScript(String.format("$('#%1$s').removeClass('mdc-text-field--invalid');", getOuterDivId()));
				}
				indexChanged(getSelectedIndex(), target);
			}
		});
		// Gives Wicket validation messages the same text as the floating label.
		setLabel(Model.of(label));
		super.onInitialize();
	}

	/**
	 * Ajax callback whose script is embedded in the clear icon's onclick.
	 */
	private void addClearCallListener() {
		this.clearCallListener = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				clearClicked(target);
			}
		};
		add(clearCallListener);
	}

	/**
	 * Overridable entry point for the clear click; it delegates to clearInput.
	 */
	public void clearClicked(AjaxRequestTarget target) {
		clearInput(target);
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		// On DOM ready an MDCSelect is built on the "_select" div and given the current state. For
		// an enabled, required select whose model is the second choice, the script sets
		// disabled=false, required=true and selectedIndex=1.
		String data = String
				.format("const select_%1$s = new mdc.select.MDCSelect(document.querySelector('#%4$s')); select_%1$s.disabled=%2$s; select_%1$s.required=%5$s; select_%1$s.selectedIndex=%3$s;",
						getMarkupId(), !isEnabled(), getSelectedIndex(), getOuterDivId()+"_select", isRequired());
		response.render(OnDomReadyHeaderItem.forScript(data));
	}

}
