package de.bririrex.web.components;

import de.bririrex.core.dataaccess.dao.EcoMultiLingualObject;
import de.bririrex.web.behavior.EcoWebAjaxFormComponentUpdatingBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.validation.IValidator;

/**
 * Idea: Similar to TinyMCEEditor, show a popup/box/something to add more
 * languages. Maybe provide model proxy to avoid using a coupling to an
 * EcoMultiLingualObject as model.
 * 
 *
 */
public class EcoMDCMultiLingualTextField extends Panel implements EcoWebComponentInterface {

	/**
	 * Constructs a field that handles several languages.
	 */
	private static final long serialVersionUID = 1L;

	public static final String WEB_TEXTFIELD_MULTILANGUAGE = "multiLanguageField";

	private String label;

	private ListView<String> languageListView;

	private List<String> localeList;

	private boolean required = false;

	/**
	 * Keyed by locale string. Each validator is added only to the field of that locale.
	 */
	private Map<String, IValidator> validatorMap;

	private boolean readOnly = false;

	/**
	 * Called on every populateItem, so the behaviors it returns are added to each locale field.
	 */
	protected List<Behavior> getBehaviorList() {
		return new ArrayList<>();
	}

	private String previousDefaultEntry = null;

	private IModel<EcoMultiLingualObject> model;

	public EcoMDCMultiLingualTextField(String id, String label, IModel<EcoMultiLingualObject> model) {
		this(id, label, model, new HashMap<>());
		this.model = model;
	}

	public EcoMDCMultiLingualTextField(String id, String label, IModel<EcoMultiLingualObject> model,
			Map<String, IValidator> validatorMap) {
		super(id, model);
		this.label = label;
		this.model = model;
		this.validatorMap = validatorMap;

		previousDefaultEntry = null;

		// initLocales needs the model already set by super(id, model). It must also run before
		// initComponents, which hands localeList to the ListView.
		initLocales();
		initComponents();

	}

	public void setValidatorMap(Map<String, IValidator> validatorMap) {
		this.validatorMap = validatorMap;
	}

	/**
	 * Sets the field required for every locale.
	 * 
	 * @param req
	 */
	public void setRequired(boolean req) {
		setRequired(req, null);
	}

	/**
	 * Sets the field required for every locale and adds it to the given
	 * AjaxRequestTarget
	 * 
	 * @param req    required status
	 * @param target the current target
	 */
	public void setRequired(boolean req, AjaxRequestTarget target) {
		// Applied to the locale fields in populateItem, so the change shows when the ListView is
		// rendered again.
		this.required = req;

		if (target != null)
			target.add(this);
	}

	/**
	 * Sets the field readonly for every locale.
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		setReadOnly(readOnly, null);
	}

	/**
	 * Sets the field readonly for every locale and adds it to the given
	 * AjaxRequestTarget
	 * 
	 * @param readOnly readonly status
	 * @param target the current target
	 */
	public void setReadOnly(boolean readOnly, AjaxRequestTarget target) {
		this.readOnly = readOnly;

		if (target != null)
			target.add(this);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public Iterator<Component> getListViewIterator() {
		return languageListView.iterator();
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * The default locale comes first, then the remaining keys alphabetically. For keys {fr_FR,
	 * de_DE, en_GB} with default en_GB, the order is [en_GB, de_DE, fr_FR]. A default that is not
	 * a key of the map is left out. The list is built once, so languages added to the map later do
	 * not appear.
	 */
	private void initLocales() {
		localeList = new ArrayList<>();
		List<String> languageList = new ArrayList<>();
		languageList.addAll(((EcoMultiLingualObject) getDefaultModelObject()).getLanguageMap().keySet());

		// take default locale as notion of authority
		String defaultLocale = ((EcoMultiLingualObject) getDefaultModelObject()).getDefaultLocale();
		if (defaultLocale != null && languageList.contains(defaultLocale))
			localeList.add(defaultLocale);

		languageList.remove(defaultLocale);

		// sort by locale string and prepend to existing locale list
		Collections.sort(languageList);
		localeList.addAll(languageList);
	}

	/**
	 * Copies the default-locale text into every other field that is empty or still equals the
	 * previous default text. Fields edited independently keep their own text.
	 */
	private void handleFields(String locale, String text, AjaxRequestTarget target) {
		Iterator<Component> it = languageListView.iterator();
		while (it.hasNext()) {
			ListItem<String> listItem = (ListItem<String>) it.next();
			EcoMDCTextfield<String> field = (EcoMDCTextfield<String>) listItem.get(WEB_TEXTFIELD_MULTILANGUAGE);

			// update textfield if no different input has been entered and changes in
			// default locale took place.
			if (!locale.equals(field.getOptionalLocale()) && (field.getModelObject() == null
					|| field.getModelObject().isEmpty()
					|| field.getModelObject().equals(previousDefaultEntry))) {
				field.setModelObject(text);
				target.add(field);
			}

		}
	}

	private void initComponents() {
		languageListView = new ListView<String>("multiLanguageFieldView", localeList) {

			// TODO: set a different backgroud color for the default locale field

			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(ListItem<String> listItem) {
				String locale = listItem.getModelObject();

				// "de_AT" yields the flag class "flag-icon-at". A locale without a country yields
				// "flag-icon-". A malformed locale string makes LocaleUtils throw.
				Locale loc = LocaleUtils.toLocale(locale);

				EcoMDCTextfield<String> localeField = new EcoMDCTextfield<String>(WEB_TEXTFIELD_MULTILANGUAGE, label,
						new PropertyModel<>(model.getObject().getLanguageMap(), locale),
						String.format("noselect flag-icon mdc-text-field__flagicon flag-icon-%s",
								loc.getCountry().toLowerCase()),
						"") {
					private static final long serialVersionUID = 1L;

					/*
					 * hacky workaround to prevent rendering the same labelleby = on more than one
					 * localefield
					 */
					@Override
					protected String getAlternativeLabel() {
						return EcoMDCMultiLingualTextField.this.label;
					}

				};

				localeField.setOptionalLocale(locale);

				if (EcoMDCMultiLingualTextField.this.getDefaultModelObject() != null
						&& ((EcoMultiLingualObject) EcoMDCMultiLingualTextField.this.getDefaultModelObject())
								.getDefaultLocale() != null
						&& ((EcoMultiLingualObject) EcoMDCMultiLingualTextField.this.getDefaultModelObject())
								.getDefaultLocale().equals(locale)) {

					// Only the default-locale field propagates its text on keyup.
					localeField.add(new EcoWebAjaxFormComponentUpdatingBehavior("keyup") {

						private static final long serialVersionUID = 1L;

						@Override
						protected void onComponentUpdate(AjaxRequestTarget target) {
							handleFields(locale, localeField.getModelObject(), target);
							// Updated after handleFields so the comparison there still sees the
							// text from before this keystroke.
							previousDefaultEntry = localeField.getModelObject();
						}
					});
				}

				localeField.setOutputMarkupId(true);
				localeField.setOutputMarkupPlaceholderTag(true);

				// pass a validator only to the corresponding field in the list
				if (validatorMap.containsKey(locale)) {
					localeField.add(validatorMap.get(locale));
				}

				if (getBehaviorList() != null)
					for (Behavior b : getBehaviorList()) {
						localeField.add(b);
					}

				localeField.setRequired(isRequired());
				// The panel's enabled state is copied when the item is populated.
				localeField.setEnabled(EcoMDCMultiLingualTextField.this.isEnabled());
				localeField.setReadOnly(isReadOnly());
				listItem.add(localeField);
			}
		};

		add(languageListView);
	}
}
