/*
 * Wraps a Wicket text field in Material Design (mdc) markup and wires it to the mdc JavaScript
 * component. The private Transformer writes the opening span, the mdc-text-field div and an
 * optional leading icon before the input tag. After the input it writes the floating label, the
 * outline, the clear button or trailing icon, the line ripple and the helper line. Style flags are
 * read at render time. The clear-button and icon-click flags must be set before onInitialize,
 * because that is the only place their Ajax callback behaviors are created, and the render embeds
 * those behaviors' callback scripts. renderHead adds DOM-ready scripts that sync the mdc instance
 * with the disabled state, visibility, focus and label float.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxTextFieldValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Text field rendered as a Material Design (mdc) text field.
 * <br>
 * <br>
 * The input is wrapped into the mdc markup (outer span, mdc-text-field div, floating label,
 * line ripple and optional helper text line).
 * <br>
 * <b>style: </i> fullwidth, box, outlined, dense
 * <br>
 * <b>behavior: </b> leading icon, trailing icon, clear button, click listeners on the icons
 */

public class EcoMDCTextfield <T> extends TextField<T> implements EcoWebComponentInterface{
	private static final long serialVersionUID = 1L;

	/**
	 * Raw label text. init turns null into "", but setLabel stores null unchanged. The Transformer
	 * treats null or blank as having no label.
	 */
	private String label = null;
	private boolean dense = false;
	/**
	 * True by default, so the helper line with the markupId_helptext element is rendered unless it
	 * is switched off.
	 */
	private boolean errorTextPlaceHolder = true;
	private boolean readOnly=false;
	private boolean fullWidth=false;
	private boolean boxed=false;
	private boolean outlined = false;
	private boolean clearButton = false;
	/**
	 * Created only in onInitialize when the clear button is enabled. Its callback script becomes
	 * the onclick of the clear icon.
	 */
	private AbstractDefaultAjaxBehavior clearCallListener;
	private AbstractDefaultAjaxBehavior leadingButtonCallListener;
	private AbstractDefaultAjaxBehavior trailingButtonCallListener;
	/**
	 * When true, the clear icon stays visible even while the value is empty. Otherwise it is
	 * hidden whenever the value is null or empty.
	 */
	private boolean permanentClose=false;
	private String trailingIcon=null;
	private String leadingIcon=null;
	/**
	 * CSS class of the trailing icon element. The icon name is written as the element's text, so
	 * this class decides how that text is displayed.
	 */
	private String trailingIconClass="material-icons";
	private String optionalLocale;

	/**
	 * Controls whether onInitialize creates the trailing icon click behavior. init resets it to
	 * false.
	 */
	private boolean trailingButtonClick;

	private boolean leadingButtonClick;

	/**
	 * @param id
	 * @param label
	 */
	public EcoMDCTextfield(final String id, String label){
		super(id);
		init(label);
	}

	/**
	 *  for numbers etc
	 * @param id
	 * @param label
	 * @param type
	 */
	public EcoMDCTextfield(final String id, String label, final Class<T> type) {
		super(id, type);
		init(label);
	}

	/**
	 * Updates both the raw label used in the markup and Wicket's label model. Unlike init, a null
	 * label is stored as null here, while an empty label falls back to getAlternativeLabel for the
	 * model.
	 */
	protected void setLabel(String label){
		this.label=label;
		if(label==null || label.isEmpty()){
			/*
			 * without a label the alternative label is used
			 */
			super.setLabel(Model.of(getAlternativeLabel()));
		}else{
			super.setLabel(Model.of(this.label));
		}
	}

	public void setTrailingIcon(String icon) {
		this.trailingIcon=icon;
	}

	public void setLeadingIcon(String icon){
		this.leadingIcon=icon;
	}

	/**
	 * the alternative component label, used when no label is given
	 * @return
	 */
	protected String getAlternativeLabel()
	{
		// Default fallback for the Wicket label model. It is called from init during construction,
		// so an override runs before subclass fields are assigned.
		return "";
	}

	/**
	 * @param id
	 * @param label
	 * @param model
	 */
	public EcoMDCTextfield(final String id, String label, IModel<T> model){
		super(id, model);
		init(label);
	}

	/**
	 * Initiate the component with a trailing icon.
	 */
	public EcoMDCTextfield(final String id, String label, IModel<T> model, String trailingIcon){
		super(id, model);
		this.trailingIcon=trailingIcon;
		init(label);
	}

	/**
	 * Initiate the component with a trailing icon.
	 * @param id
	 * @param model
	 * @param trailingIconClass <li>nav: fas fw fa-bars</li><li>material: material-icons</li>
	 * @param trailingIcon
	 */
	public EcoMDCTextfield(final String id, String label, IModel<T> model, String trailingIconClass, String trailingIcon){
		super(id, model);
		this.trailingIcon=trailingIcon;
		this.trailingIconClass=trailingIconClass;
		init(label);
	}

	public EcoMDCTextfield(final String id, String label, IModel<T> model,
			Class<T> type) {
		super(id, model, type);
		init(label);
	}

	/**
	 * transform returns the output unchanged. The wrapper markup comes only from beforeRender and
	 * afterRender, which write straight to the response around the input tag.
	 */
	private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider
	{

		private static final long serialVersionUID = 1L;

		@Override
		public CharSequence transform(Component component, CharSequence output)
				throws Exception {
			return output;
		}

		@Override
		public void beforeRender(Component component) {
			StringBuilder builder = new StringBuilder();
			/*
			 * add additional css classes
			 */
			String extendedClasses="";
			String extendedClassesOuter="";
			// Example: fullWidth and outlined with a clear button and no label give the outer
			// class "mdc-text-field--fullwidth-eco " and the inner classes
			// "mdc-text-field--fullwidth-eco mdc-text-field--outlined
			// mdc-text-field--with-trailing-icon mdc-text-field--no-label ".
			if(isFullWidth()){
				extendedClassesOuter+="mdc-text-field--fullwidth-eco ";
				extendedClasses+="mdc-text-field--fullwidth-eco ";
			}
			if(isDenseStyle()){
				extendedClasses+="mdc-text-field--dense ";
			}
			if(isBoxed()){
				extendedClasses+="mdc-text-field--box ";
			}
			if(isOutlined()){
				extendedClasses+="mdc-text-field--outlined ";
			}

			/*
			 * Trailing icon with custom trailing icon class or clear button
			 */
			if(hasClearButton() || hasTrailingIcon()){
				// One class covers both cases, because afterRender renders at most one trailing
				// element, and the clear button wins over the icon.
				extendedClasses+="mdc-text-field--with-trailing-icon ";
			}

			if(hasLeadingIcon()){
				extendedClasses+="mdc-text-field--with-leading-icon ";
			}

			// Uses trim, so a label of only spaces also counts as no label.
			if(EcoMDCTextfield.this.label==null || EcoMDCTextfield.this.label.trim().isEmpty()){
				extendedClasses+="mdc-text-field--no-label ";
			}

			// For markup id "name1" this writes span "mdc_text_field__name1_outer" around div
			// "mdc_text_field__name1". The span id matches getAjaxRegionMarkupId.
			builder.append(String.format("<span id=\"%1$s\" class=\"%2$s\">", getOuterDivId()+"_outer", extendedClassesOuter));
			builder.append(String.format("<div id=\"%1$s\" class=\"%2$s mdc-text-field %3$s\">", getOuterDivId(), getOuterDivClass(), extendedClasses));
			/*
			 * add leading icon
			 * if onclick listener is set we add a listener and class
			 */
			if(hasLeadingIcon()){
				String clickScript="";
				String clickClass="";
				// leadingButtonCallListener exists only if the flag was already true when
				// onInitialize ran.
				if(isLeadingButtonClick()){
					clickClass=" mdc-text-field__icon_clickable";
					clickScript=String.format("onclick='%s'", leadingButtonCallListener.getCallbackScript());
				}
				// The id "mdc-text-field-icon_"+markupId is the one renderHead looks up to attach
				// MDCTextFieldIcon.
				builder.append(String.format("<i id=\"mdc-text-field-icon_%3$s\"class=\"material-icons mdc-text-field__icon mdc-text-field__icon__%2$s%5$s\" %4$s>%1$s</i>",leadingIcon, getMarkupId(), getMarkupId(),clickScript,clickClass));
			}
			// Written before super.beforeRender, so the wrapper opens before the input tag.
			getResponse().write(builder.toString());
			super.beforeRender(component);
		}

		@Override
		public void afterRender(Component component) {

			StringBuilder builder = new StringBuilder();
			// The label points at the input's markup id. Its id markupId_label is the element
			// renderHead un-floats when the value is empty.
			builder.append(String.format("<label id=\"%1$s_label\" for=\"%1$s\" class=\"%2$s_label mdc-floating-label\">%3$s</label>", getMarkupId(), getId(), label));
			if(isOutlined()){
				builder.append("<div class=\"mdc-text-field__outline\"><svg><path class=\"mdc-text-field__outline-path\"/></svg></div><div class=\"mdc-text-field__idle-outline\"></div>");
			}
			if(hasClearButton()){
				// Same condition as the change handler in onInitialize, so the first render and
				// later Ajax updates agree. Example: an empty value with permanentClose false
				// renders the icon hidden.
				if(!permanentClose && (getValue()==null||getValue().isEmpty())){
					builder.append(String.format("<i id=\"clear_%1$s\" style=\"display:none;\" class=\"material-icons mdc-text-field__icon noselect\" tabindex=\"0\" onclick='%2$s'>clear</i>", getOuterDivId(), clearCallListener.getCallbackScript()));
				}else{
					builder.append(String.format("<i id=\"clear_%1$s\" class=\"material-icons mdc-text-field__icon noselect\" tabindex=\"0\" onclick='%2$s'>clear</i>", getOuterDivId(), clearCallListener.getCallbackScript()));
				}
			}else if(hasTrailingIcon()){
				String clickScript="";
				String clickClass="";
				if(isTrailingButtonClick()){
					clickClass=" mdc-text-field__icon_clickable";
					clickScript=String.format("onclick='%s'", trailingButtonCallListener.getCallbackScript());
				}
				// The id is built from the component id, not the markup id.
				builder.append(String.format("<i class=\"%1$s mdc-text-field__icon noselect%5$s\" id=\"%2$s\" %4$s>%3$s</i>", EcoMDCTextfield.this.trailingIconClass, getId()+"_trailing_icon", EcoMDCTextfield.this.trailingIcon, clickScript, clickClass));
			}
			/*
			 * mdc-line-ripple at the end
			 */
			builder.append("<div class=\"mdc-line-ripple\"></div>");
			// Closes the mdc-text-field div. The helper line sits outside it but inside the outer
			// span.
			builder.append("</div>");
			if(hasErrorTextPlaceHolder()){
				builder.append(String.format("<div class=\"mdc-text-field-helper-line\"><div id=\"%s_helptext\"class=\"mdc-text-field-helper-text mdc-text-field-helper-text--validation-msg mdc-text-field-helper-text--persistent\"></div></div>", getMarkupId()));
			}
			builder.append("</span>");
			getResponse().write(builder.toString());
			super.afterRender(component);
		}

		/**
		 * Returns the outer span id, so Ajax repaints replace the whole wrapper (label and icons
		 * included) rather than only the input tag.
		 */
		@Override
		public String getAjaxRegionMarkupId(Component component)
		{
			return EcoMDCTextfield.this.getOuterDivId()+"_outer";
		}

	}

	/**
	 * Called by every constructor. It adds the Transformer exactly once per instance, resets both
	 * click flags and normalizes a null or empty label to "".
	 */
	protected void init(String label){
		this.leadingButtonClick = false;
		this.trailingButtonClick = false;
		this.add(new Transformer());
		if(label==null || label.isEmpty()){
			this.label="";
			/*
			 * without a label the alternative label is used
			 */
			super.setLabel(Model.of(getAlternativeLabel()));
		}else{
			this.label=label;
			super.setLabel(Model.of(this.label));
		}
	}

	/**
	 * Must be set before rendering. afterRender reads it on every render.
	 */
	public EcoMDCTextfield<T> showErrorTextPlaceHolder(boolean errorTextPlaceHolder){
		this.errorTextPlaceHolder=errorTextPlaceHolder;
		return this;
	}

	public boolean hasErrorTextPlaceHolder() {
		return errorTextPlaceHolder;
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
		// The validator behavior is given the outer div id, not the input's markup id.
		add(new EcoWebAjaxTextFieldValidatorBehavior(getOuterDivId()));
		if(hasClearButton()){
			addClearCallListener();
			// Runs on every change event of the input and shows or hides the clear icon. Example:
			// a value of "abc" shows it; an empty value hides it unless permanentClose is set.
			add(new AjaxFormComponentUpdatingBehavior("change") {
				private static final long serialVersionUID = 1L;
				@Override
				protected void onUpdate(AjaxRequestTarget target) {
					if(!permanentClose && (getValue()==null||getValue().isEmpty())){
						target.appendJavaScript(String.format("$('#clear_%1$s').hide();", getOuterDivId()));
					}else{
						target.appendJavaScript(String.format("$('#clear_%1$s').show();", getOuterDivId()));
					}
				}
			});
		}
		// Flags set after this point are too late: no callback behavior is added, and the icons
		// render without a click handler.
		if(leadingButtonClick){
			addLeadingButtonCallListener();
		}
		if(trailingButtonClick){
			addTrailingButtonCallListener();
		}
	}

	public boolean isBoxed() {
		return boxed;
	}

	/**
	 * Enable before onInitialize, so the clear callback and the change handler get created.
	 */
	public EcoMDCTextfield<T> setHasClearButton(boolean clearButton) {
		this.clearButton = clearButton;
		return this;
	}

	public EcoMDCTextfield<T> setBoxed(boolean boxed) {
		this.boxed = boxed;
		return this;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public boolean hasClearButton() {
		return clearButton;
	}

	public boolean hasTrailingIcon(){
		// Only checks for null, so an empty string still counts as having an icon.
		return this.trailingIcon!=null;
	}

	public boolean hasLeadingIcon(){
		return this.leadingIcon!=null;
	}

	public EcoMDCTextfield<T> setOutlined(boolean outlined) {
		this.outlined = outlined;
		return this;
	}

	/**
	 * Adds the readonly attribute in onComponentTag. This is independent of Wicket's enabled
	 * state.
	 */
	public EcoMDCTextfield<T> setReadOnly(boolean readonly){
		this.readOnly=readonly;
		return this;
	}

	public EcoMDCTextfield<T> setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
		return this;
	}

	public boolean isFullWidth(){
		return fullWidth;
	}

	public boolean isReadOnly(){
		return readOnly;
	}

	/**
	 * Sets the dense style of the textfield
	 * @param dense
	 * @return
	 */
	public final EcoMDCTextfield<T> setDenseStyle(boolean dense){
		this.dense=dense;
		return this;
	}

	public boolean isDenseStyle() {
		return dense;
	}

	/**
	 * Sets permanentClose, which keeps the clear icon visible while the field is empty.
	 */
	public void setPermantentClear(boolean permantentClear) {
		this.permanentClose = permantentClear;
	}

	public String getOuterDivId(){
		// Shared by the wrapper div and span ids, the clear icon id, the validator behavior and
		// the scripts. It changes whenever the markup id changes.
		return "mdc_text_field__"+ getMarkupId();
	}

	public String getOuterDivClass(){
		return "mdc-text-field__"+ getId();
	}

	@Override
	protected void onAfterRender() {
		super.onAfterRender();
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
	}

	/**
	 * Invoked by the clear callback. It clears both the server-side raw input and the client-side
	 * value.
	 */
	public void clearClicked(AjaxRequestTarget target){
		this.clearInput(target);
	}

	/**
	 * respond runs when the browser executes the script from getCallbackScript, embedded in the
	 * clear icon's onclick.
	 */
	private void addClearCallListener(){
		clearCallListener=new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void respond(AjaxRequestTarget target) {
				clearClicked(target);
			}
		};
		add(clearCallListener);
	}

	private void addLeadingButtonCallListener(){
		leadingButtonCallListener=new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void respond(AjaxRequestTarget target) {
				onLeadingButtonClicked(target);
			}
		};
		add(leadingButtonCallListener);
	}

	private void addTrailingButtonCallListener(){
		trailingButtonCallListener=new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void respond(AjaxRequestTarget target) {
				onTrailingButtonClicked(target);
			}
		};
		add(trailingButtonCallListener);
	}

	/**
	 * Empty hooks for subclasses. Each is reached only if its click flag was true at onInitialize.
	 */
	protected void onLeadingButtonClicked(AjaxRequestTarget target){}
	protected void onTrailingButtonClicked(AjaxRequestTarget target){}



	@Override
	protected void onRender() {
		super.onRender();

	}

	public void clearInput(AjaxRequestTarget target) {
		// Drops Wicket's raw input first, so the next render does not show stale typed text.
		super.clearInput();
		// Sets the value to empty through a new MDCTextField over the wrapper div, then triggers
		// change on the input. When the clear button is enabled, the change behavior from
		// onInitialize listens for that event.
		target.appendJavaScript("var tfRoot = document.querySelector('#"+getOuterDivId()+"'); var tf = new mdc.textField.MDCTextField(tfRoot); tf.value = '';$('#"+getMarkupId()+"').change();");
		if(hasClearButton()){
			target.appendJavaScript(String.format("$('#clear_%1$s').hide();", getOuterDivId()));
		}
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);

		// An empty model string removes the float-above class, so the label sits inside the empty
		// field.
		if(this.getDefaultModelObjectAsString()==null || this.getDefaultModelObjectAsString().trim().isEmpty()){
			response.render(OnDomReadyHeaderItem.forScript("$('#"+getMarkupId()+"_label').removeClass('mdc-text-field__label--float-above');"));
		}

		if(!isEnabled()){
			// A new MDCTextField is created on every head render, with disabled taken from
			// isEnabled. The root variable is suffixed with the markup id to keep it distinct per
			// field.
			response.render(OnDomReadyHeaderItem.forScript(String.format("var tfRoot_%1$s = document.querySelector('#%2$s'); var tf = new mdc.textField.MDCTextField(tfRoot_%1$s); tf.disabled = true;",getMarkupId(), getOuterDivId())));
		}else{
			response.render(OnDomReadyHeaderItem.forScript(String.format("var tfRoot_%1$s = document.querySelector('#%2$s'); var tf = new mdc.textField.MDCTextField(tfRoot_%1$s); tf.disabled = false;",getMarkupId(), getOuterDivId())));
		}

		/*
		 * the autofocus attribute is replaced by a focus script
		 */
		if(getMarkupAttributes().containsKey("autofocus")){
			response.render(OnDomReadyHeaderItem.forScript("$('#"+getMarkupId()+"').focus();"));
		}

		if(isVisibilityAllowed()){
			// Visibility is applied to the mdc div, not the outer span.
			response.render(OnDomReadyHeaderItem.forScript(String.format("$('#%1s').css('display','')", getOuterDivId())));
		}else{
			response.render(OnDomReadyHeaderItem.forScript(String.format("$('#%1s').css('display','none')", getOuterDivId())));
		}

		if(hasLeadingIcon()){
			response.render(OnDomReadyHeaderItem.forScript(String.format("const icon_%1$s = new mdc.textField.MDCTextFieldIcon(document.querySelector('#mdc-text-field-icon_%1$s'));", getMarkupId())));
		}
	}

	@Override
	protected void onComponentTag(final ComponentTag tag)
	{
		// Removes autofocus, adds the mandatory mdc input class, and mirrors readOnly and
		// isRequired as HTML attributes.
		super.onComponentTag(tag);
		if(tag.getAttribute("autofocus")!=null){
			tag.remove("autofocus");
		}
		/*
		 * add the mandatory classes for mdc
		 */
		tag.append("class", "mdc-text-field__input", " ");
		if(isReadOnly()){
			tag.put("readonly","");
		}
		if(isRequired()){
			tag.put("required","");
		}
	}

	public String getOptionalLocale() {
		return optionalLocale;
	}

	public void setOptionalLocale(String optionalLocale) {
		this.optionalLocale = optionalLocale;
	}

	/**
	 * whether the trailing icon is clickable
	 * @return
	 */
	public boolean isTrailingButtonClick() {
		return trailingButtonClick;
	}

	/**
	 * set this before onInitialize is called or the behavior won't be created
	 * @param trailingButtonClick
	 */
	public void setTrailingButtonClick(boolean trailingButtonClick) {
		this.trailingButtonClick = trailingButtonClick;
	}

	/**
	 * whether the leading icon is clickable
	 * @return
	 */
	public boolean isLeadingButtonClick() {
		return leadingButtonClick;
	}

	/**set this before onInitialize is called or the behavior won't be created
	 * @param leadingButtonClick
	 */
	public void setLeadingButtonClick(boolean leadingButtonClick) {
		this.leadingButtonClick = leadingButtonClick;
	}

}
