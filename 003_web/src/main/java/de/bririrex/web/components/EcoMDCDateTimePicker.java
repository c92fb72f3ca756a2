/*
 * Binds a Date to a Wicket text field that opens a material-style date/time picker in the browser.
 * The constructor normalizes the starting model value through the converter and adds an Ajax
 * "change" behavior. renderHead loads the picker's CSS and scripts and emits a DOM-ready script
 * that builds the picker. Picking a value writes formatted text into the input and fires change,
 * which sends the value to the server and updates the model. The showTime/showDate flags, set
 * through the fluent setters, pick the converter mode, the JS display format and the extra script
 * that hides parts of the picker.
 */
package de.bririrex.web.components;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.convert.IConverter;

public class EcoMDCDateTimePicker extends EcoMDCTextfield<Date> {

	private static final long serialVersionUID = 1L;
	private boolean showTime = true;
	private boolean showDate = true;
	private Date maxDate = null;
	private Date minDate = null;

	/**
	 * Hold the min and max bounds as moment(...) expressions and are filled in renderHead; while
	 * null, String.format writes "null" into the open(...) call.
	 */
	String minDateS = null;
	String maxDateS = null;

	public EcoMDCDateTimePicker(String id, String label) {
		this(id, label, null, false);
	}

	public EcoMDCDateTimePicker(String id, String label, IModel<Date> model) {
		this(id, label, model, false);
	}

	public EcoMDCDateTimePicker(String id, String label, IModel<Date> model, boolean emptyDate) {
		super(id, label, model);

		// emptyDate discards whatever the model holds, so the field starts blank.
		if (emptyDate) {
			setModelObject(null);
		} else {
			// Round-trips the value through text and back so the stored Date matches what the
			// field shows. Both flags are still true here, so the converter works in full
			// date-and-time mode.
			Date initialDate = getModelObject();
			if (initialDate != null) {
				String val = getConverter(getType()).convertToString(initialDate, getLocale());
				Date convertedDate = getConverter(getType()).convertToObject(val, getLocale());
				setModelObject(convertedDate);
			}
		}

		initComponent();
	}

	public Date getDate() {
		return getModelObject();
	}

	public EcoMDCDateTimePicker setShowTime(boolean showTime) {
		this.showTime = showTime;
		return this;
	}

	public boolean showTime() {
		return this.showTime;
	}

	public EcoMDCDateTimePicker setShowDate(boolean showDate) {
		this.showDate = showDate;
		return this;
	}

	public boolean showDate() {
		return this.showDate;
	}

	/**
	 * Passing false restores both flags to true rather than leaving them unchanged; setTimeOnly
	 * behaves the same way.
	 */
	public EcoMDCDateTimePicker setDateOnly(boolean dateOnly) {
		if (dateOnly) {
			this.showTime = false;
			this.showDate = true;
		} else {
			this.showTime = true;
			this.showDate = true;
		}
		return this;
	}

	public EcoMDCDateTimePicker setTimeOnly(boolean timeOnly) {
		if (timeOnly) {
			this.showTime = true;
			this.showDate = false;
		} else {
			this.showTime = true;
			this.showDate = true;
		}
		return this;
	}

	public EcoMDCDateTimePicker setMaxDate(Date max) {
		this.maxDate = max;
		return this;
	}

	public EcoMDCDateTimePicker setMinDate(Date min) {
		this.minDate = min;
		return this;
	}

	public boolean isDateOnly() {
		// With both flags false, neither isDateOnly nor isTimeOnly is true, so the component falls
		// back to full date-time formatting.
		if (!showTime && showDate) {
			return true;
		}
		return false;
	}

	public boolean isTimeOnly() {
		if (showTime && !showDate) {
			return true;
		}
		return false;
	}

	@Override
	protected void onModelChanged() {

		Object m = getModelObject();
		// The model can hold raw text when set from input; it is converted to a Date before
		// listeners are notified.
		if (m instanceof String) {
			setModelObject(getConverter(getType()).convertToObject((String) m, getLocale()));
		}

		super.onModelChanged();
	}

	@Override
	public void renderHead(IHeaderResponse response) {

		super.renderHead(response);

		// A fixed, locale-independent pattern that moment() parses, separate from the localized
		// display format used in the input.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/datetimepicker/material-datetime-picker.css"));
		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/datetimepicker/material-datetime-ext.css"));

		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/datetimepicker/rome.js"));
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/datetimepicker/moment/moment.js"));
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/datetimepicker/moment/locale/de.js"));
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/datetimepicker/material-datetime-picker.js"));
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/datetimepicker/date.js"));

		String value = getDefaultModelObjectAsString();
		if (value != null && !value.isEmpty()) {

			// Clamps the picker's starting value into [minDate, maxDate]: a model value after
			// maxDate opens at maxDate, and one before minDate opens at minDate.
			Date d = getModel().getObject();

			if (maxDate != null && d.after(maxDate)) {
				d = maxDate;
			}
			if (minDate != null && d.before(minDate)) {
				d = minDate;
			}

			value = new StringBuilder("moment('").append(df.format(d)).append("')").toString();
		} else {
			value = "moment()";
		}

		if (minDate != null) {
			minDateS = new StringBuilder("moment('").append(df.format(minDate)).append("')").toString();
		}
		if (maxDate != null) {
			maxDateS = new StringBuilder("moment('").append(df.format(maxDate)).append("')").toString();
		}

		// Arguments: 1 input id, 2 outer div id, 3 JS display format, 4 mode-specific script, 5
		// starting moment, 6/7 bounds. Submit and click both write the formatted value and call
		// change() so the Ajax behavior fires; they also clear the invalid style and float the
		// label. The mode script runs after open() because it hides elements of the opened picker.
		String jsString = String.format("const picker_%1$s = new MaterialDatetimePicker({default: %5$s}).on('submit', (val) => {var textfieldDiv=$('#%2$s');$('#%1$s').attr('value',new Date(val).toString('%3$s')).change();textfieldDiv.removeClass('mdc-text-field--invalid');$('#%1$s_helptext').removeClass('mdc-text-field-helper-text--persistent');$('#%1$s_label').addClass('mdc-floating-label--float-above');}).on('click', (val) => {var textfieldDiv=$('#%2$s');$('#%1$s').attr('value',new Date(val).toString('%3$s')).change();textfieldDiv.removeClass('mdc-text-field--invalid');$('#%1$s_helptext').removeClass('mdc-text-field-helper-text--persistent');$('#%1$s_label').addClass('mdc-floating-label--float-above');});$('#%1$s').bind('focus',function(){picker_%1$s.open(%6$s,%7$s);%4$s});$('#%1$s').bind('click',function(){picker_%1$s.open(%6$s,%7$s);%4$s});",
				getMarkupId(), getOuterDivId(), getDateFormatJs(), getDateOnlyJs(getMarkupId()), value, minDateS, maxDateS);

		response.render(OnDomReadyHeaderItem.forScript(jsString));
	}

	public String getOpenJs() {
		// Clicking the input runs the bound click handler, which opens the picker.
		return String.format("$('#%1$s').click();", getMarkupId());
	}

	@Override
	public <C> IConverter<C> getConverter(Class<C> type) {
		// A new converter on every call, so it always reflects the current flags and locale.
		return new EcoMDCDateTimeConverter<>(isDateOnly(), isTimeOnly(), this.getLocale());
	}

	public String getTimeFormat(int longfmt) {
		Locale loc = getLocale();

		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(longfmt, loc);
		return sdf.toPattern();
	}

	public String getDateFormat(int longfmt) {
		Locale loc = getLocale();

		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(longfmt, loc);
		String pattern = sdf.toPattern();

		// Example: "dd.MM.yy" has 2 'y's; the loop runs i=2..4 and builds "yyy", and replacing the
		// first 'y' gives "dd.MM.yyyy". A pattern with no 'y' stays unchanged because replaceFirst
		// finds nothing.
		final long count = pattern.chars().filter(ch -> ch == 'y').count();

		// widen a short year field to four digits
		if (count < 4L) {
			StringBuilder replaceString = new StringBuilder();
			for (long i = count; i <= 4L; ++i) {
				replaceString.append("y");
			}

			pattern = pattern.replaceFirst("y", replaceString.toString());
		}

		return pattern;
	}

	private String getDateFormatJs() {
		String df = getDateFormat(java.text.DateFormat.MEDIUM);
		String tf = getTimeFormat(java.text.DateFormat.SHORT);
		// The Java AM/PM letter 'a' becomes "tt" for the browser-side Date.toString format.
		tf = tf.replaceAll("a", "tt");
		if (isDateOnly()) {
			return df;
		} else if (isTimeOnly()) {
			return tf;
		} else {
			return new StringBuilder(df).append(" ").append(tf).toString();
		}
	}

	private String getDateOnlyJs(String markupId) {
		String js = "";

		// Date-only hides the time tab and header time and resizes the dialog; time-only hides the
		// date parts and switches straight to the clock.
		if (isDateOnly()) {
			js = new StringBuilder("$('.c-datepicker--show-time').hide();")
					.append("$('.c-datepicker--show-calendar').hide();")
					.append("$('.c-datepicker__header-date__time').hide();")
					.append("$('.c-datepicker__header-date').height('100px');")
					.append("$('.c-datepicker').css('min-height','560px');").toString();
		} else if (isTimeOnly()) {
			js = new StringBuilder()
					.append("$('.c-datepicker__header-day').hide();")//day of week
					.append("$('.js-show-calendar').hide();")//calendar day
					.append("$('.js-show-clock').hide();")//calendar , clock icon
					.append("$('.js-date-month').hide();")//month
					.append("$('.js-date-day').hide();")//day
					.append("$('.js-date-year').hide();")//year
					.append("$('.c-datepicker').css('min-height','100px');")// resize calendar
					.append("$('.c-datepicker__header-date').css('height','auto');")
					.append("$('.js-date-time').css('font-size','64px');")
					.append(String.format("picker_%1$s.clickShowClock();", markupId)).toString();// open the picker clock
		}

		// For German locales the AM/PM toggle is hidden in every mode.
		if (this.getLocale().getLanguage().toLowerCase().compareTo("de") == 0) {
			js += "$('.c-datepicker__clock__am-pm-toggle').hide();";
		}

		return js;
	}

	private void initComponent() {
		add(new AjaxFormComponentUpdatingBehavior("change") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {

				// Floats the label only when the model now has a value, so an empty field keeps
				// the label inline.
				String value = getDefaultModelObjectAsString();

				if (value != null && !value.isEmpty()) {
					target.appendJavaScript(String.format("$('#%1$s_label').addClass('mdc-floating-label--float-above');", getMarkupId()));
				}

				updateModel();
			}

			@Override
			protected boolean getUpdateModel() {
				return true;
			}
		});
	}

	@Override
	protected void onComponentTag(ComponentTag tag) {
		// Forces the input read-only so text can come only from the picker; removing first leaves
		// exactly one empty-valued attribute.
		tag.remove("readonly");
		tag.put("readonly", "");

		super.onComponentTag(tag);
	}

	@Override
	public void clearInput(AjaxRequestTarget target) {
		// Clears raw input and model, then empties the DOM value and fires change so the
		// browser-side value matches. The clear button is hidden and the label moved back down.
		super.clearInput();
		setDefaultModelObject(null);
		String jsString = String.format("$('#%1$s').attr('value','').change();", getMarkupId(), getOuterDivId());
		target.appendJavaScript(jsString);
		
		if (hasClearButton()) {
			target.appendJavaScript(String.format("$('#clear_%1$s').hide();", getOuterDivId()));
		}
		target.appendJavaScript(String.format("$('#%1$s_label').removeClass('mdc-floating-label--float-above');", getMarkupId()));

	}

}
