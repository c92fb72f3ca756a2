/*
 * Holds one text in several languages as a map from locale key to value, together with creation
 * and last-change metadata and a reference to the owning object's id, type and attribute. Lookups
 * fall back from the requested locale to the default locale, which is "de_DE" unless changed, and
 * finally to an empty string. The map keeps entries in insertion order because it is a
 * LinkedHashMap. The id and parent references are excluded from JAXB XML binding through
 * @XmlTransient on their getters.
 */
package de.bririrex.core.dataaccess.dao;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlTransient;

public class EcoMultiLingualObject implements Serializable,
		EcoCreatedObjectInterface, EcoLastChangedObjectInterface {

	private static final long serialVersionUID = 1L;

	private String id;
	private String parentObjectId;
	private String parentObjectType;
	private String parentObjectAttributeName;
	private Timestamp creationDate;
	private Timestamp lastChangedDate;
	private String createdBy;
	private String lastChangedBy;
	private String defaultLocale;

	/**
	 * Starts empty, but setLanguageMap can replace it with null, so both the lookup and the add
	 * method guard against a null map.
	 */
	private LinkedHashMap<String, String> languageMap = new LinkedHashMap<String, String>();

	public EcoMultiLingualObject() {
		defaultLocale = "de_DE";
	}

	@XmlTransient
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LinkedHashMap<String, String> getLanguageMap() {
		return languageMap;
	}

	public void setLanguageMap(LinkedHashMap<String, String> languageMap) {
		this.languageMap = languageMap;
	}

	@Override
	public Timestamp getCreationDate() {
		return creationDate;
	}

	@Override
	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public Timestamp getLastChangedDate() {
		return lastChangedDate;
	}

	@Override
	public void setLastChangedDate(Timestamp lastChangedDate) {
		this.lastChangedDate = lastChangedDate;
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public String getLastChangedBy() {
		return lastChangedBy;
	}

	@Override
	public void setLastChangedBy(String lastChangedBy) {
		this.lastChangedBy = lastChangedBy;
	}

	/**
	 * With map {en_US=Hello} and default de_DE, asking for fr_FR finds neither key and returns "";
	 * asking for en_US returns Hello. A key mapped to null yields null, because containsKey still
	 * succeeds.
	 */
	public String getValueForLocale(String locale) {
		String value = "";
		// try given locale
		if (languageMap != null) {
			if (languageMap.containsKey(locale)) {
				value = languageMap.get(locale);
			}
			// try default locale
			else if (languageMap.containsKey(defaultLocale)) {
				value = languageMap.get(defaultLocale);
			}
		}
		return value;
	}

	/**
	 * A null locale is ignored without error; an existing entry for the same locale is overwritten
	 * and keeps its original position in iteration order.
	 */
	public void addValueForLocale(String value, String locale) {

		if (locale == null)
			return;

		if (languageMap == null)
			languageMap = new LinkedHashMap<String, String>();

		languageMap.put(locale, value);

	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	public void setDefaultLocale(String defaultLocale) {
		this.defaultLocale = defaultLocale;
	}

	@XmlTransient
	public String getParentObjectId() {
		return parentObjectId;
	}

	public void setParentObjectId(String parentObjectId) {
		this.parentObjectId = parentObjectId;
	}

	@XmlTransient
	public String getParentObjectType() {
		return parentObjectType;
	}

	public void setParentObjectType(String parentObjectType) {
		this.parentObjectType = parentObjectType;
	}

	@XmlTransient
	public String getParentObjectAttributeName() {
		return parentObjectAttributeName;
	}

	public void setParentObjectAttributeName(String parentObjectAttributeName) {
		this.parentObjectAttributeName = parentObjectAttributeName;
	}
}
