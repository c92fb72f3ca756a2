/*
 * Read-only panel that shows a label and puts the model string into the srcdoc attribute of the
 * htmlContent tag, so markup in the text is rendered by the browser. Text with no tag-like match
 * has its line breaks and tabs turned into HTML first. A base element is always prepended so links
 * open in a new tab. The panel and the inner tag get CSS classes built from the component id,
 * matching the stylesheet added in renderHead.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Component;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class EcoMDCHtmlView
 * 
 * This class wraps up a @{@link FormComponentPanel} and renders HTML tags as HTML
 * 
 * <img src="{@docRoot}/doc-files/EcoMDCHtmlView.png" style="border:1px solid #000000;">
 *
 */
public class EcoMDCHtmlView extends FormComponentPanel<String> implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	
	/** Reference to the self style sheet which has to be added to the header response */
	private static final String CSS = "static_webcomponents/css/mdchtmlview.css";
	
	/** Standard logger of this component */
	private static Logger logger = LoggerFactory.getLogger(EcoMDCHtmlView.class);
	
	/** Regular expression pattern to find html tags inside an input string*/
	private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
	
	/** Regular expression pattern to find html tags inside an input string*/
	private Pattern pattern = Pattern.compile(HTML_PATTERN);
	
	/** Optional label placed inside the html view */
	private String label;
	
	@Override
	public void renderHead(IHeaderResponse response)
	{
		super.renderHead(response);
		
		response.render(CssReferenceHeaderItem.forUrl(CSS));
	}
	
	/**
	 * Creates a new {@link EcoMDCHtmlView} instance.
	 * 
	 * @param id The id which gets assigned to this component when added. Must not be {@code null}
	 * @param label The Label of the html view
	 */
	public EcoMDCHtmlView(String id, String label) 
	{
		this(id, label, null);
	}
	
	/**
	 * Creates a new {@link EcoMDCHtmlView} instance.
	 * 
	 * @param id The id which gets assigned to this component when added. Must not be {@code null}
	 * @param label The Label of the html view
	 * @param model The model value of the html view
	 */
	public EcoMDCHtmlView(String id, String label, IModel<String> model) 
	{
		super(id);
		setDefaultModel(model);
		
		this.label = label;
		
		initComponents();
	}	
	
	/**
	 * Initializes the components
	 */
	private void initComponents()
	{
		// The label is a plain Label, so its text is escaped by Wicket's default and is not
		// rendered as HTML.
		add(new Label("htmlViewLabel", label));
		
		WebMarkupContainer htmlFrame = new WebMarkupContainer("htmlContent") 
		{
			private static final long serialVersionUID = 1L;
			
			@Override
		    protected void onComponentTag(ComponentTag tag) 
		    {
		        super.onComponentTag(tag);

		        // Resolves to the enclosing panel's String model. A null value renders as an empty
		        // document.
		        String srcdoc = getModelObject();
				if(srcdoc == null)
				{
					srcdoc = "";
				}
		    	
		        /* 
		         * If html tags are not existing as the normal plain text 
		         * Replace all existing /r/n and /n with each a newline 
		         */
		        if(!hasHTMLTags(srcdoc))
		        {
		        	// \r\n is replaced before \n so a Windows line break gives one break, not two.
		        	srcdoc = srcdoc.replaceAll("\r\n", "</br>");
		        	srcdoc = srcdoc.replaceAll("\n", "</br>");
		        	/*Replace tabulator with an em space */
		        	srcdoc = srcdoc.replaceAll("\t", "&emsp;");
		        }
		        
		        
		        /* 
		         * Open all included URL in new tab
		         */
		        srcdoc = new StringBuilder().append("<base target=\"_blank\">").append(srcdoc).toString(); 
		        // The base element is prepended to HTML content as well, so every link in the
		        // document targets a new tab.
		        tag.put("srcdoc", srcdoc);
		        
		        // Component id "notes" gives the class mdc-htmlview-content-frame__notes, appended
		        // to any existing classes with a space.
		        tag.append("class", new StringBuilder().append("mdc-htmlview-content-frame__").append(EcoMDCHtmlView.this.getId()).toString(), " ");
		    }
		};
		htmlFrame.setOutputMarkupId(true);
		
		add(htmlFrame);
	}
	
	/**
	 * Checks if the incoming input string contains any html tag sign ( '<' and '>' )
	 * @param s - the incoming string 
	 * @return TRUE OR FALSE
	 */
	public boolean hasHTMLTags(String s)
	{
		// Any single tag-like match decides that the text is HTML, which then skips the plain-text
		// line-break and tab conversion.
		Matcher matcher = pattern.matcher(s);
		return matcher.find();
	}
	
	@Override
	protected void onComponentTag(ComponentTag tag) 
	{
	    super.onComponentTag(tag);
	   
	    // Component id "notes" gives mdc-htmlview__notes on the panel tag.
	    tag.append("class", new StringBuilder().append("mdc-htmlview__").append(getId()).toString(), " ");
	}
}
