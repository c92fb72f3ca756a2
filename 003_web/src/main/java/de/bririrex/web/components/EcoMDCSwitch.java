/*
 * Renders a Wicket checkbox as a Material Components switch. The inner Transformer behavior writes
 * the wrapper, track and thumb divs around the input tag, then closes them and adds a label.
 * onComponentTag marks the input itself as the native control. renderHead adds a DOM-ready script
 * that builds the client-side switch on the wrapper and disables it when the component is
 * read-only or not enabled. The outer container id, derived from the markup id, is also the Ajax
 * region id.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxFormComponentValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;

public class EcoMDCSwitch extends CheckBox implements EcoWebComponentInterface
{
	private static final long serialVersionUID = 1L;
	/**
	 * Never null after construction, because init stores an empty string instead, so the label tag
	 * is left empty rather than showing "null".
	 */
	private String label = null;
	private boolean readOnly = false;

	public EcoMDCSwitch(final String id, final String label)
	{
		this(id, label, null);
	}

	public EcoMDCSwitch(final String id, final String label, final IModel<Boolean> model)
	{
		super(id, model);
		init(label);
	}

	private void init(final String label)
	{
		// The Transformer supplies the surrounding markup; without it the input renders bare and
		// the script's querySelector finds no element.
		add(new Behavior[] { new Transformer() });
		add(new Behavior[] { new EcoWebAjaxFormComponentValidatorBehavior() });
		if (label == null)
		{
			this.label = "";
		} else
		{
			this.label = label;
		}
	}

	/**
	 * Returns this for chaining. The flag is read at render time by onComponentTag and
	 * getReadOnlyScript, so a change shows only on the next render.
	 */
	public EcoMDCSwitch setReadOnly(final boolean readonly)
	{
		this.readOnly = readonly;
		return this;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	@Override
	public String getOuterDivId()
	{
		// For example, markup id "chk5" gives "mdc_switch_container__chk5".
		return new StringBuilder("mdc_switch_container__").append(getMarkupId()).toString();
	}

	private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void beforeRender(final Component component)
		{
			// Leaves four divs open: container, switch, thumb underlay and thumb; the track div is
			// closed in place.
			getResponse().write(String.format("<div class=\"mdc-switch-container\" id=\"%s\">", getOuterDivId()));
			// This id, "mdc-switch-" plus the markup id, is the selector getJs queries, so the two
			// formats must stay in step.
			getResponse().write(String.format("<div class=\"mdc-switch\" id=\"mdc-switch-%s\">", getMarkupId()));
			getResponse().write("<div class=\"mdc-switch__track\"></div>");
			getResponse().write("<div class=\"mdc-switch__thumb-underlay\">");
			getResponse().write("<div class=\"mdc-switch__thumb\">");
			super.beforeRender(component);
		}

		@Override
		public void afterRender(final Component component)
		{
			// Closes thumb, underlay and switch, so the label sits inside the outer container
			// after the switch; the final write closes the container.
			getResponse().write("</div></div></div>");
			getResponse().write(String.format("<label for=\"%1$s\">%2$s</label>", getMarkupId(), label));
			getResponse().write("</div>");
			super.afterRender(component);
		}

		@Override
		public String getAjaxRegionMarkupId(final Component component)
		{
			// Tells Wicket's Ajax to replace the outer wrapper div rather than only the input, so
			// a repaint swaps the whole switch structure.
			return getOuterDivId();
		}

		@Override
		public CharSequence transform(final Component component, final CharSequence output) throws Exception
		{
			// Returns the output unchanged; the behavior is used only for its before and after
			// render hooks.
			return output;
		}

	}

	@Override
	protected void onComponentTag(final ComponentTag tag)
	{
		super.onComponentTag(tag);
		// append joins the class with any value already on the tag, using a space.
		tag.append("class", "mdc-switch__native-control", " ");
		tag.append("role", "switch", " ");
		if (isReadOnly())
		{
			tag.put("readonly", "");
		}
		if (isRequired())
		{
			tag.put("required", "");
		}
	}

	private OnDomReadyHeaderItem getJs()
	{
		// The variable switchEl_<markupId> declared here is the one the read-only statement refers
		// to. For id "chk5" when read-only: "var switchEl_chk5 = new
		// mdc.switchControl.MDCSwitch(document.querySelector('#mdc-switch-chk5'));
		// switchEl_chk5.disabled = true;".
		return OnDomReadyHeaderItem
				.forScript(String.format("var switchEl_%1$s = new mdc.switchControl.MDCSwitch(document.querySelector('#mdc-switch-%1$s')); %2$s",
						getMarkupId(), getReadOnlyScript()));
	}

	private String getReadOnlyScript()
	{
		String ret = "";
		// Either read-only or a disabled component disables the client switch; otherwise an empty
		// string is appended to the script.
		if (isReadOnly() || !isEnabled())
		{
			ret = String.format("switchEl_%1$s.disabled = true;", getMarkupId());
		}
		return ret;
	}

	@Override
	public void renderHead(final IHeaderResponse response)
	{
		super.renderHead(response);
		response.render(getJs());
	}

}
