/*
 * A color filter on top of the multi-row base: onInitialize adds four operator buttons and an "Add
 * OR" link, and each row is a color chooser whose value sits in the base's value map under its
 * repeater child id. getFilterLine and getSaveLine read the non-empty rows, and getValue renders
 * them as an HTML strip of color swatches. Clearing a row drops its map entry and component and,
 * if none are left, adds a blank row so one input always remains.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCAjaxIconLink;
import de.bririrex.web.components.EcoMDCColorChoice;

import java.util.List;
import java.util.Map;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.model.PropertyModel;

public class EcoDMSColorFilter extends EcoDMSFilter {

	private static final long serialVersionUID = 1L;

	private String label;

	public EcoDMSColorFilter(String id, String label) {
		super(id);
		this.label = label;
	}

	@Override
	protected void onInitialize() {
		addCheckBoxButton("=", "=");
		addCheckBoxButton("&ne;", "!=");
		// The contains operators map to ilike and not ilike, which getFilterLine and getValue
		// treat specially.
		addCheckBoxButton(getString("contains"), "ilike");
		addCheckBoxButton(getString("notcontains"), "not ilike");

		add(new EcoMDCAjaxIconLink("addOr", "Add OR", "add") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// A new row starts with an empty value, which filter, save and display skip until
				// a color is chosen; the container is refreshed because a repeater has no markup
				// of its own to re-render.
				addNewRow("");
				target.add(repContainer);
			}
		});

		super.onInitialize();
	}


	@Override
	public List<String> getSelectedItems() {
		return null;
	}


	@Override
	public String getFilterLine() {

		StringBuilder buf = new StringBuilder();

		int i = 0;
		buf.append("(");
		// Every non-empty row adds a term, and the terms are joined inside one pair of
		// parentheses: with AND for a negated operator, so each color is excluded, else with OR.
		for (String color : value.keySet()) {
			if (value.get(color) == null || value.get(color).isEmpty()) {
				continue;
			}
			if (i > 0) {
				buf.append("!=".equals(operator) || "not ilike".equals(operator) ? " AND " : " OR ");
			}
			buf.append(EcoHelper.escapeValue(filterId));
			buf.append(" ");
			buf.append(EcoHelper.escapeValue(operator));
			buf.append(" '");
			// For the like operators the value is wrapped in %% and every ';' becomes %%, e.g.
			// ff0000;00ff00 becomes '%%ff0000%%00ff00%%'.
			if (operator.contains("like")) {
				buf.append("%%");
				buf.append(EcoHelper.escapeValue(value.get(color).replace(";", "%%")));
				buf.append("%%");
			} else {
				buf.append(EcoHelper.escapeValue(value.get(color)));
			}
			buf.append("'");
			i++;
		}
		buf.append(")");
		return buf.toString();
	}

	@Override
	public String getSaveLine() {
		StringBuilder sb = new StringBuilder();

		int i = 0;
		String item;
		// Each non-empty row gives label R operator R color, where R is the replacement character;
		// later rows are preceded by the object replacement character and get "or " before the
		// operator, e.g. Color R = R ff0000, then O Color R or = R 00ff00.
		for (String key : value.keySet()) {
			item = value.get(key);
			if (item != null && !item.isEmpty()) {
				if (i > 0) {
					sb.append(EcoHelper.getObjectReplacementCharacter());
				}
				sb.append(label);
				sb.append(EcoHelper.getReplacementCharacter());
				if (i > 0) {
					sb.append("or ");
				}
				sb.append(operator);
				sb.append(EcoHelper.getReplacementCharacter());
				sb.append(item);
				i++;
			}
		}

		return sb.toString();
	}

	@Override
	protected Component getInputField(String childId) {
		// The PropertyModel uses childId as a key into the value map, so the chooser reads and
		// writes value.get(childId) directly.
		return new EcoMDCColorChoice(childId, label, new PropertyModel<String>(value, childId), true, true) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag) {
				tag.append("style", "display:contents !important;", ";");
				super.onComponentTag(tag);
			}

			@Override
			public void clearClicked(AjaxRequestTarget target) {
				// The entry and component are removed first, and only then is an empty value map
				// given a fresh blank row.
				value.remove(childId);
				repView.remove(this);
				if (value.size() <= 0) {
					addNewRow("");
				}
				target.add(repContainer);
			}
		}.setOutputMarkupId(true);
	}


	@Override
	public String getValue() {
		String r_value = "";
		int i = 0;
		String[] colors;
		String val;
		r_value += "<div style=\"display:flex;align-items:center;\">";
		// Like operators frame the swatches with * on both sides, mirroring the % wrapping in
		// getFilterLine.
		if ("ilike".equals(operator) || "not ilike".equals(operator)) {
			r_value += "* ";
		}
		for (Map.Entry<String, String> entry : value.entrySet()) {
			if (entry.getValue() != null && !entry.getValue().isEmpty()) {
				val = entry.getValue();
				// A row may hold several colors separated by ';'; each non-empty part becomes a
				// 10px swatch with background #part, so ff0000;;00ff00 yields two swatches.
				colors = val.split(";");
				val = "";
				for (String col : colors) {
					if (!col.isEmpty()) {
						val += String.format(
								"<div style=\"display:flex; border:1px solid gray; width:10px; height: 10px; background-color: #%s; margin-right: 2px;\"></div>",
								col);
					}
				}
				if (i > 0) {
					r_value += "<div style=\"display:flex;\"> / </div>";
				}
				r_value += val;
				i++;
			}
		}
		if ("ilike".equals(operator) || "not ilike".equals(operator)) {
			r_value += " *";
		}
		r_value += "</div>";
		return r_value;
	}

}
