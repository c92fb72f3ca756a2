/*
 * Number text field whose browser display is formatted by the jQuery formatCurrency plugin while
 * the server model keeps a plain number. renderHead loads the plugin, installs a blur handler that
 * reformats the input, and formats an existing model value once on DOM ready. On every change
 * event the Ajax behavior appends a script that reads the unformatted value on the client and
 * passes it to the global getUnmaskedValue<markupId> function. addRetrieveValueCallback registers
 * that function, and its respond parses the value into the configured number class and stores it
 * in the model. The shared numberFormat drives converter choice, parsing, validation and every
 * generated script.
 */
package de.bririrex.web.components;

import de.bririrex.core.number.EcoNumberFormat;
import de.bririrex.web.validation.EcoWebNumberFormatValidator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.model.IModel;
import org.apache.wicket.util.convert.IConverter;
import org.apache.wicket.util.convert.converter.BigDecimalConverter;

/**
 * @class EcoMDCFormattedNumberField
 * 
 * This class wraps up a {@link EcoMDCTextfield} and provides useful methods to localize number and currency inputs
 * 
 * <img src="{@docRoot}/doc-files/EcoMDCFormattedNumberField.png" style="border:1px solid #000000;">
 *
 * @param <T> The type of the model object
 */
public class EcoMDCFormattedNumberField<T> extends EcoMDCTextfield<T>
{
	private static final long serialVersionUID = 1L;
	
	/** The number format used to handle the incoming NumberField value */
	private EcoNumberFormat numberFormat;
	
	/**
	 * With the first request the number formated data are loaded from {@link CompoundPropertyModel} levels such - can get non number formated initial data (because of the different locale format)
	 * Thatswhy this value converter is needed.
	 */
	private class CustomBigDecimalConverter extends BigDecimalConverter
	{
		private static final long serialVersionUID = 1L;

		@Override
		public String convertToString(BigDecimal value, Locale locale)
		{	
			 // Uses BigDecimal.toString, so the text carries no grouping and always uses a dot,
			 // e.g. 1234.5 gives "1234.5". The client-side formatter adds the display format on
			 // DOM ready or blur.
			 return value == null ? null : value.toString();
		}
		
		/**
		 * Strips formatting before parsing and ignores the locale argument. Without a region,
		 * prefix "EUR " and thousands separator "." turn "EUR 1.234,50" into "1.234,50", then
		 * "1234,50", then "1234.50". If the separator is ",", commas are removed before the
		 * comma-to-dot step and never become dots. Null, empty or unparsable text yields null.
		 */
		public BigDecimal convertToObject(String value, Locale locale)
		{
			String tmpValue = value;
			BigDecimal converted = null;
			
			if(tmpValue != null && !tmpValue.isEmpty())
			{
				if(numberFormat.getRegion() == null)
				{
					if(numberFormat.getPrefix() != null)
					{
						tmpValue = tmpValue.replace(numberFormat.getPrefix(), "");
					}
					tmpValue = tmpValue.replace(numberFormat.getThousandsSeparator(), "");
					tmpValue = tmpValue.replace(",", ".");
					tmpValue = tmpValue.trim();
				}
				else
				{
					// The region was stored with hyphens by the constructor and LocaleUtils needs
					// underscores, e.g. "de-DE" becomes "de_DE". That locale's currency symbol and
					// grouping separator are removed instead of the configured prefix and
					// separator.
					Locale loc = LocaleUtils.toLocale(numberFormat.getRegion().replaceAll("-", "_"));
					String symbol = NumberFormat.getCurrencyInstance(loc).getCurrency().getSymbol(loc);
					DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance(loc);
					String thousandSeparator= String.valueOf(f.getDecimalFormatSymbols().getGroupingSeparator());
					tmpValue = tmpValue.replace(symbol, "");
					tmpValue = tmpValue.replace(thousandSeparator, "");
					tmpValue = tmpValue.replace(",", ".");
					tmpValue = tmpValue.trim();
				}
				
				try 
				{
					converted = new BigDecimal(tmpValue);
				} 
				catch (NumberFormatException e) 
				{
					// Ignore bad input
					return null;
				}
			}
			
			return converted;
		}
	}
	
	@Override
	public void renderHead(IHeaderResponse response)
	{
		super.renderHead(response);
		
		// Add JSCript for formatCurrency jquery module
        response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/formatcurrency/jquery.formatCurrency-1.4.0.js"));
        response.render(JavaScriptHeaderItem.forUrl("static_webcomponents/js/i18n/jquery.formatCurrency.all.js"));
        
        // Render components functional script for price format
        response.render(OnDomReadyHeaderItem.forScript(getPriceFormatScript()));
        
        // Initial formatting is rendered only when a model object exists. Later input is handled
        // by the blur handler from getPriceFormatScript.
        if(getModel() != null && getModelObject() != null)
        {
        	// Render the initial formatting for the form field            
            response.render(OnDomReadyHeaderItem.forScript(getFormatCurrencyScript()));
        }
	}
	
	@Override
	public <C> IConverter<C> getConverter(Class<C> type)
	{	
		// A BigDecimal converter is chosen only when numberFormat names the class in
		// Class.toString form, "class java.math.BigDecimal". Any other number class falls back to
		// the parent's converter, whatever type is requested.
		if(BigDecimal.class.toString().equals(numberFormat.getNumberClass()))
		{
			return (IConverter<C>) new CustomBigDecimalConverter();
		}
		
		return super.getConverter(type);
	}
	
	@Override
	public String getOuterDivId()
	{
		// Markup id "price1" gives the wrapper id "mdc_text_field_price1".
		return new StringBuilder("mdc_text_field_").append(getMarkupId()).toString();
	}
	
	/**
	 * Creates a new {@link EcoMDCFormattedNumberField} instance.
	 * 
	 * @param id The id which gets assigned to this component when added. Must not be {@code null}
	 * @param label The label for the form field 
	 * @param numberFormat The number format description. Must not be {@code null}
	 */
	public EcoMDCFormattedNumberField(String id, String label, EcoNumberFormat numberFormat)
	{
		this(id, label, null, numberFormat);
	}
	
	/**
	 * Creates a new {@link EcoMDCFormattedNumberField} instance.
	 * 
	 * @param id The id which gets assigned to this component when added. Must not be {@code null}
	 * @param label The label for the form field
	 * @param model the model value
	 * @param numberFormat The number format description. Must not be {@code null}
	 */
	public EcoMDCFormattedNumberField(String id, String label, IModel<T> model, EcoNumberFormat numberFormat)
	{
		super(id, label, model);
		
		this.numberFormat = numberFormat;
		// Normalized to hyphen form, e.g. "de_DE" becomes "de-DE", which is the form the region
		// scripts embed. The parsing paths turn it back into underscores for LocaleUtils.
		if(numberFormat.getRegion() != null)
		{
			// Set Region if the FormatField is a CurrencyFormatField
			this.numberFormat.setRegion(numberFormat.getRegion().replaceAll("_", "-"));
		}
		
		// Needed because every generated script selects the input by #markupId and names the
		// getUnmaskedValue function after it. The placeholder tag keeps that id in the page while
		// the field is hidden.
		setOutputMarkupId(true);
		setOutputMarkupPlaceholderTag(true);
	}
	
	@Override
	protected void onInitialize()
	{
		super.onInitialize();
		
		// Add behaviors
		add(new EcoWebNumberFormatValidator(numberFormat));
		// Registers the server endpoint that the change behavior's appended script calls into.
		addRetrieveValueCallback();
		add(new AjaxFormComponentUpdatingBehavior("change"){
			
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target)
			{
				// Select current value using formated number format
				if(numberFormat.getRegion() != null)
				{
					// The appended script starts a second request. With a region, the plugin's
					// asNumber strips the locale formatting on the client; otherwise the raw text
					// is posted and stripped in respond. Either way, respond then sets the model
					// again from the unmasked value.
					target.appendJavaScript(String.format("getUnmaskedValue%1$s($('#%1$s').asNumber({region:'%2$s'}));", getMarkupId(), numberFormat.getRegion()));
				}
				else
				{
					target.appendJavaScript(String.format("getUnmaskedValue%1$s($('#%1$s').val());", getMarkupId()));
				}
				
				// Runs in this change request after the standard form update, and before the
				// appended script's callback request updates the model again.
				onChangeCallback(target);
			}
		});
	}
	
	/**
	 * This method gets called if the input value has been changed (Ajax action from client) 
	 * @param target The AjaxRequestTarget
	 */
	protected void onChangeCallback(AjaxRequestTarget target)
	{
		// To be overwritten by child classes
	}
	
	/**
	 * Returns a price format script which formates the input value to a specific number (incl. currency) format
	 * @return The script as String
	 */
	private String getPriceFormatScript()
	{
		// Each blur reruns the same formatting script, so the visible text is reformatted whenever
		// the field loses focus.
		return String.format("$(document).ready(function(){$('#%1$s').blur(function(){%2$s});});", getMarkupId(), getFormatCurrencyScript());
	}
	
	/**
	 * Returns the formatCurrency method which formate the number input according to the current number format description
	 * @return Function string script
	 */
	private String getFormatCurrencyScript()
	{
		int decimalPlaces = numberFormat.getDecimalPlaces();
		String prefix = numberFormat.getPrefix() == null ? "" : numberFormat.getPrefix();
		String decimalSeparator = numberFormat.getDecimalSeparator();
		String thousandsSeparator = numberFormat.getThousandsSeparator();
		String region = numberFormat.getRegion();
		
		// With a region the plugin uses that locale's settings, and the prefix, decimal places and
		// separators are not passed.
		if(region != null)
		{
			return String.format("$('#%1$s').formatCurrency({region:'%3$s'});", getMarkupId(), prefix, region);
		}
																		// Negative format: Minus, Symbol, Value
		String negFormat = "-%s%n";
		
		// Format number to defined format
		return String.format("$('#%1$s').formatCurrency({ " +
										"symbol:'%2$s', " + 
										"decimalSymbol:'%3$s', " + 
										"digitGroupSymbol:'%4$s', " + 
										"roundToDecimalPlace:'%5$s', " + 
										"negativeFormat: '%6$s'" + 
									"});",
									getMarkupId(), 
									prefix, 
									decimalSeparator, 
									thousandsSeparator, 
									decimalPlaces,
									negFormat);
	}
	
	@Override
	protected void onModelChanged()
	{	
		super.onModelChanged();
		
		// A String model value, such as formatted text from a compound model, is replaced by a
		// BigDecimal whatever numberClass says. Unparsable text becomes null because convertValue
		// catches the parse error itself. The nested setModelObject re-enters this method with a
		// non-String value, so recursion stops after one level.
		Object o = getModelObject();
		
		if(o instanceof String)
		{
			try
			{
				setModelObject((T) convertValue((String) o));
			}
			catch(NumberFormatException e)
			{
				// Ignore
			}
		}
	}
	
	/**
	 * Converts the current value to the correct number class 
	 * @param value The incoming value to be converted
	 * @return The converted number
	 */
	private Object convertValue(String value)
	{
		// Strips formatting exactly as CustomBigDecimalConverter.convertToObject does, so model
		// values and submitted input parse alike. Returns null for null, empty or unparsable
		// input.
		String tmpValue = value;
		BigDecimal converted = null;
		
		if(tmpValue != null && !tmpValue.isEmpty())
		{
			if(numberFormat.getRegion() == null)
			{
				if(numberFormat.getPrefix() != null)
				{
					tmpValue = tmpValue.replace(numberFormat.getPrefix(), "");
				}
				
				tmpValue = tmpValue.replace(numberFormat.getThousandsSeparator(), "");
				tmpValue = tmpValue.replace(",", ".");
				tmpValue = tmpValue.trim();
			}
			else
			{
				Locale loc = LocaleUtils.toLocale(numberFormat.getRegion().replaceAll("-", "_"));
				String symbol = NumberFormat.getCurrencyInstance(loc).getCurrency().getSymbol(loc);
				DecimalFormat f = (DecimalFormat) DecimalFormat.getInstance(loc);
				String thousandSeparator= String.valueOf(f.getDecimalFormatSymbols().getGroupingSeparator());
				tmpValue = tmpValue.replace(symbol, "");
				tmpValue = tmpValue.replace(thousandSeparator, "");
				tmpValue = tmpValue.replace(",", ".");
				tmpValue = tmpValue.trim();
			}
			
			try 
			{
				converted = new BigDecimal(tmpValue);
			} 
			catch (NumberFormatException e) 
			{
				// Ignore bad input
			}
		}
		
		return converted;
	}
	
	/**
	 * Registers a callback method to manual {@link EcoMDCFormattedNumberField}. Its purpose is to get from the client side the current number input after every user action!
	 */
	private void addRetrieveValueCallback()
	{
		// Add an ajax behavior so the price field has the correct value after user action
		AbstractDefaultAjaxBehavior retrieveValueCallback = new AbstractDefaultAjaxBehavior()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void renderHead(Component component, IHeaderResponse response)
			{
				super.renderHead(component, response);
				
				// The callback takes one explicit parameter, unmaskedValue, which arrives as the
				// request parameter that respond reads.
				String callbackScript =  this.getCallbackFunction(CallbackParameter.explicit("unmaskedValue")).toString();
				
				// Assigned as a page-global, e.g.
				// getUnmaskedValueprice1=function(unmaskedValue){...};, so the change script built
				// in onInitialize can call it by markup id.
				callbackScript =  new StringBuilder("getUnmaskedValue").append(getMarkupId()).append("=").append(callbackScript).append(";").toString();
		        
		        // Add method to global list of available wrapper methods
		        response.render(OnDomReadyHeaderItem.forScript(callbackScript));
			}
			
			@Override
			protected void respond(AjaxRequestTarget target)
			{
				// With a region the value arrives already stripped by asNumber, so only the
				// no-region case removes prefix and separator here. The empty prefix is stored in
				// the shared numberFormat so replace gets a non-null target. The format script
				// already treats a null prefix as empty, so its output doesn't change.
				String tmpValue = getRequest().getRequestParameters().getParameterValue("unmaskedValue").toString().trim();
				// Ignore bad input
				Object o = null;
				
				try 
				{
					if(tmpValue != null && !tmpValue.isEmpty())
					{
						if(numberFormat.getRegion() == null)
						{
							if(numberFormat.getPrefix() == null)
							{
								numberFormat.setPrefix("");
							}
							
							tmpValue = tmpValue.replace(numberFormat.getPrefix(), "");
							tmpValue = tmpValue.replace(numberFormat.getThousandsSeparator(), "");
							tmpValue = tmpValue.replace(",", ".");
						}
						
						// Parses into the class named in Class.toString form. An unmatched name,
						// or empty input, leaves o null, which clears the model. Text like "12.5"
						// for Integer throws, and the catch leaves the previous model value.
						if(BigDecimal.class.toString().equals(numberFormat.getNumberClass()))
						{
							o = new BigDecimal(tmpValue);
						}
						else if(Float.class.toString().equals(numberFormat.getNumberClass()))
						{	
							o = Float.valueOf(tmpValue);
						}
						else if(Long.class.toString().equals(numberFormat.getNumberClass()))
						{
							o = Long.valueOf(tmpValue);
						}
						else if(Integer.class.toString().equals(numberFormat.getNumberClass()))
						{
							o = Integer.valueOf(tmpValue);
						}
					}
					
					setModelObject((T) o);
				} 
				catch (NumberFormatException e) 
				{
					// The reason is handled by the EcoWebNumberFormatValidator. Syntactically wrong input text is ignored
				}
			}
		};
		
		add(retrieveValueCallback);
	}
}
