/*
 * Default helpers shared by pages and panels that edit persisted objects. An object counts as new
 * while it or its id is null. Change behaviours use this to enable a disabled save button, on the
 * panel itself or on a parent panel, once an existing object is edited; the button is re-rendered
 * through the AJAX target and a callback hook then runs. Date, time and date-time values convert
 * to and from strings with the interface's patterns, and null maps to null in both directions.
 */
package de.bririrex.web.core;

import de.bririrex.core.dataaccess.dao.EcoPersistedObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;

public interface EcoWebPagePanelInterface extends EcoWebComponentInterface {

	String getUserLocale();
	
	default void setFocusOnField(String fieldId, AjaxRequestTarget target) {
		// The field id is placed inside a single-quoted JavaScript string, so it must not contain
		// a quote.
		target.appendJavaScript("document.getElementById('" + fieldId + "').focus();");
	}

	default boolean isNewObject(EcoPersistedObject obj) {
		// Both a null object and an object without an id count as new, for example before its
		// first save.
		boolean isNew = true;

		if (obj != null && obj.getId() != null) {
			isNew = false;
		}

		return isNew;
	}

	default AjaxFormComponentUpdatingBehavior createEnableSaveOnChangeBehavior(EcoPersistedObject obj) {
		// Fires on the browser "change" event of the component the behaviour is attached to.
		return new AjaxFormComponentUpdatingBehavior("change") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				handleEnableSaveOnChange(obj, target);
			}
		};
	}

	default void handleEnableSaveOnChange(EcoPersistedObject obj, AjaxRequestTarget target) {

		// Acts only on already persisted objects whose save button exists and is still disabled,
		// so repeated changes do not re-render it again.
		if (!isNewObject(obj) && getSaveObjectButton() != null && !getSaveObjectButton().isEnabled()) {
			getSaveObjectButton().setEnabled(true);
			target.add(getSaveObjectButton());

			enableSubmitButtonCallback(target);
		}
	}

	default void handleEnableSaveOnChangeForSubPanel(EcoPersistedObject obj, EcoWebPagePanelInterface superPanel, AjaxRequestTarget target) {

		// Same rule as above, but the save button and callback belong to the given parent panel,
		// not to this one.
		if (!isNewObject(obj) && superPanel.getSaveObjectButton() != null && !superPanel.getSaveObjectButton().isEnabled()) {
			superPanel.getSaveObjectButton().setEnabled(true);
			target.add(superPanel.getSaveObjectButton());

			superPanel.enableSubmitButtonCallback(target);
		}
	}

	default Component getSaveObjectButton() {
		// The default of null turns the enable-on-change logic off for implementors that have no
		// save button.
		return null;
	}

	default void enableSubmitButtonCallback(AjaxRequestTarget target) {
	}

	default String getStringForDate(Date entityField) {
		if (entityField == null) {
			return null;
		}
		// A new formatter is created on each call, because SimpleDateFormat instances are not safe
		// to share between threads.
		return new SimpleDateFormat(getEcoDatePattern()).format(entityField);
	}

	default Date getDateForString(String field) throws ParseException {
		if (field == null) {
			return null;
		}
		// Throws ParseException when the text does not match the date pattern.
		return new SimpleDateFormat(getEcoDatePattern()).parse(field);
	}

	default String getStringForTime(Date entityField) {
		if (entityField == null) {
			return null;
		}
		return new SimpleDateFormat(getEcoTimePattern()).format(entityField);
	}

	default String getString(Object entityField) {
		if (entityField == null) {
			return null;
		}
		// Unlike the date helpers, this uses the object's toString with no pattern.
		return entityField.toString();
	}

	default Date getTimeForString(String field) throws ParseException {
		if (field == null) {
			return null;
		}
		return new SimpleDateFormat(getEcoTimePattern()).parse(field);
	}

	default String getStringForDateTime(Date entityField) {
		if (entityField == null) {
			return null;
		}
		return new SimpleDateFormat(getEcoDateTimePattern()).format(entityField);
	}

	default Date getDateTimeForString(String field) throws ParseException {
		if (field == null) {
			return null;
		}
		return new SimpleDateFormat(getEcoDateTimePattern()).parse(field);
	}
	
	default void renderFinger(IHeaderResponse response) {
		// The URL is relative, so it resolves under the static resource path that the servlet
		// context serves.
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/jquery.finger.js"));
	}
}
