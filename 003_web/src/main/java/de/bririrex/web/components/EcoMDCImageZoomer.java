/*
 * Shows an image, or a multi-page image with one tile source per page, in an OpenSeadragon viewer
 * inside a Wicket form component. The constructor attaches two Ajax behaviors. renderHead then
 * builds one dom-ready script that creates the viewer, loads translated interface strings and adds
 * a selection tool that zooms to the drawn rectangle. The same script wires viewer events back to
 * those behaviors, which call the hooks fullScreenExit, dblClicked and pageChanged.
 * setImageResource must be called before rendering, because the page count at render time decides
 * how many tile URLs the script holds. The viewer is kept on window so setCurrentPage can reach it
 * in later Ajax responses.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.request.IRequestParameters;
import org.apache.wicket.request.UrlUtils;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;

/**
 * <code>EcoMDCImageZoomer</code>
 * 
 *
 */
public class EcoMDCImageZoomer extends FormComponent<File>  implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	private static final String TRANSLATION_FILE = "openseadragon.translations";

	/**
	 * Served through ref and read when each tile request arrives, so a new resource affects later
	 * requests.
	 */
	private IResource imageResource = null;
	private ResourceReference ref;
	/**
	 * Number of tile sources written into the viewer script; zero gives an empty sequence.
	 */
	private int pageCount = 0;
	private AbstractDefaultAjaxBehavior fullScreenBehavior;
	private AbstractDefaultAjaxBehavior dblClickBehavior;
    /**
     * Set in renderHead from the markup id, so it stays null until the first render, and
     * setCurrentPage depends on it.
     */
    private String viewerName;
    /**
     * When true, the selection tool switches itself off again after each zoom by selection.
     */
    private boolean disableSelectionAfterZoom = true;
    /**
     * Language code used to pick the translation file; null means the language of the component
     * locale.
     */
    private String language;

    public EcoMDCImageZoomer(String id) {
		super(id);
		
		// The viewer is created on the element with this markup id, so the id must be written to
		// the page.
		setOutputMarkupId(true);
		// The behaviors are added here so that their callback URLs exist when renderHead writes
		// them into the script.
		addFullScreenCallback();
		addDblClickCallback();
		setLanguage(null);
	}
	
	/**
	 * sets the current page
	 * @param page the page number (!!one based!!)
	 * @param target the ajax request target
	 */
	public void setCurrentPage(int page, AjaxRequestTarget target) {
		// Converts the one-based page to the viewer's index, e.g. page 3 becomes goToPage(2),
		// using the viewer that renderHead stored on window.
		target.appendJavaScript(String.format("var %1$s = window.%1$s_openseaviewer; %1$s.goToPage(%3$s);",viewerName, getMarkupId(), page-1));
	}

	@Override
	public void renderHead(final IHeaderResponse response) {
		// A new reference with a random name is made on each render; it always returns the current
		// imageResource, and getTileUrl needs it assigned before it runs.
		ref = new ResourceReference( "eco-thumb-image-res" + UUID.randomUUID().toString()) {
			private static final long serialVersionUID = 1L;
			@Override
			public IResource getResource() {
				return imageResource;
			}
		};
		viewerName = getMarkupId() + "_eco_thumb_viewer";
		
	    StringBuilder sb = new StringBuilder();

	    String path = "";
	    // Context-relative path to the viewer's button images.
	    path =  UrlUtils.rewriteToContextRelative("static_webcomponents/images/openseadragon/", RequestCycle.get());
	    
		sb.append(String.format("var %s = OpenSeadragon({id: \"" + getMarkupId() + "\",prefixUrl: \"" + path + "\",tileSources: [", viewerName));
		// One tile source per page index from 0 to pageCount-1; for example, pageCount 2 yields
		// two entries, with page=0 and page=1.
		for (int i=0;i<pageCount;i++) {
			sb.append("{type:\"image\", url:\"" + getTileUrl(i) + "\"},");
		}
		sb.append("], sequenceMode: true, navigationControlAnchor: OpenSeadragon.ControlAnchor.TOP_RIGHT, showNavigator: true, "
				+ "navigatorPosition: 'BOTTOM_LEFT', gestureSettingsMouse: {clickToZoom: false}, navigatorMaintainSizeRatio : true, minZoomImageRatio: 0.5, "
				+ "maxZoomPixelRatio: 2.0, loadTilesWithAjax: true, sequenceControlAnchor: OpenSeadragon.ControlAnchor.TOP_LEFT});");
		
		sb.append(viewerName + ".world.resetItems();");
		sb.append(viewerName + ".imageLoader.clear();");
		
		sb.append(viewerName + ".world.update();");
		sb.append(getTranslations(viewerName));
		// On each selection the rectangle is converted from image to viewport coordinates and the
		// view is fitted to it; when the selection is done it is confirmed and, if
		// isDisableSelectionAfterZoom is true, toggled off again.
		sb.append(String.format("var %1$s_selection = %1$s.selection({showSelectionControl: true, showConfirmDenyButtons: false, allowRotate: false, backgroundColor: '%2$s', onSelectionDone: "
				+ "function(rect) {%1$s_selection.confirm(); %3$s}, onSelection: function(rect)"
				+ "{var rectvb = %1$s.viewport.imageToViewportRectangle(rect.getTopLeft().x, rect.getTopLeft().y, rect.width, rect.height); %1$s.viewport.fitBounds(rectvb);}}); %1$s_selection.enable(); %1$s_selection.toggleState();",
				viewerName, getBackgroundColor(), isDisableSelectionAfterZoom()?viewerName + "_selection.toggleState();":""));
		// Page changes and double-clicks share one behavior and are told apart by the action
		// parameter.
		sb.append(viewerName + ".addHandler('page', function(event) { url='" + dblClickBehavior.getCallbackUrl() +"'; Wicket.Ajax.get({u: url+'&action=page&page='+event.page}); });");
		// After a double-click the view returns to its home position after 500 ms.
		sb.append(viewerName + ".addHandler('canvas-double-click', function() { url='"  + dblClickBehavior.getCallbackUrl() + "'; Wicket.Ajax.get({u: url+'&action=dbclick'});"
				+ "window.setTimeout(function(){" + viewerName + ".viewport.goHome(false);},500);});");
		// A full-screen change resets the view after 500 ms and reports the new state to the
		// server as the fs parameter.
		sb.append(viewerName + ".addHandler('full-screen',function(obj){window.setTimeout(function(){" + viewerName + ".viewport.goHome(false);},500); url = '" 
				+fullScreenBehavior.getCallbackUrl() 
				+ "';" + viewerName + ".navigator.update(); fullurl = url + '&fs=' +obj.fullScreen; Wicket.Ajax.get({u: fullurl});});");
		
		// Stored on window so that later Ajax scripts, such as the one from setCurrentPage, can
		// find the viewer.
		sb.append(String.format("window.%1$s_openseaviewer = %1$s;" , viewerName));
		// The library and the selection plugin are referenced before the dom-ready script that
		// uses them.
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/openseadragon/openseadragon.min.js"));
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/openseadragon/openseadragonselection.js"));
		response.render(OnDomReadyHeaderItem.forScript(sb.toString())); 
		super.renderHead(response);
	}
	
	/**
	 * Builds OpenSeadragon.setString calls. The language comes from getLanguage, or from the
	 * locale if that is null. 'en' in any case uses openseadragon.translations.properties; any
	 * other code, e.g. 'de', uses openseadragon.translations_de.properties, and the base file is
	 * used if that resource is absent.
	 */
	private String getTranslations(String viewerName) {
		
		String translationFile = TRANSLATION_FILE;
		String localeLang = getLanguage();
		String newTranslationFile = new String(translationFile);		
		if (localeLang == null)
			localeLang = getLocale().getLanguage();
		
		if (!"en".equals(localeLang.toLowerCase())) {
			newTranslationFile = translationFile + "_" + localeLang;			
		}
		newTranslationFile = newTranslationFile + ".properties";
		
		StringBuilder sb = new StringBuilder("");
		// Emitted first, so a properties entry with the same key, appended later, overrides it.
		sb.append("OpenSeadragon.setString(\"Tooltips.SelectionToggle\", \"Toggle Selection\"); ");
		String path = "/static_webcomponents/js/i18n/" + newTranslationFile;
		// This first stream only checks whether the language-specific file exists.
		try (InputStream is = this.getClass().getResourceAsStream(path)) {
			if (is == null) {
				newTranslationFile = translationFile  + ".properties";
				path = "/static_webcomponents/js/i18n/" + newTranslationFile;
			}					
		} catch (IOException e) {
		}
		// Any exception while loading is swallowed, so the result keeps only the strings appended
		// so far.
		try (InputStream is = this.getClass().getResourceAsStream(path)) {				
			try (InputStreamReader ir = new InputStreamReader(is, StandardCharsets.UTF_8)) {
				Properties props = new Properties();
				props.load(ir);
				for(Map.Entry<Object, Object> entry: props.entrySet()){					 
				    String key = (String)entry.getKey();
				    String value = (String)entry.getValue();
				    sb.append(String.format("OpenSeadragon.setString(\"%s\", \"%s\"); ", key, value));
				}
			}							
		} catch (Exception e) {
		}
		return sb.toString();
	}
	/**
	 * adds a callback that is called whenever full screen is entered or exited
	 */
	public void addFullScreenCallback() {
		fullScreenBehavior = new AbstractDefaultAjaxBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				final IRequestParameters parameters = RequestCycle.get().getRequest().getQueryParameters();
				// A missing or non-boolean fs value counts as false.
				boolean fullScreen = parameters.getParameterValue("fs").toBoolean(false);
				fullScreenExit(fullScreen, target);
				
			}
		};
		add(fullScreenBehavior);
	}

	/**
	 * adds a callback that is called whenever someone double clicks on the image
	 */	
	public void addDblClickCallback() {
		dblClickBehavior = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				// Only 'dbclick' and 'page' are handled; any other action is ignored.
				String action = RequestCycle.get().getRequest().getRequestParameters().getParameterValue("action").toString();
				if (action.equals("dbclick")) {
					dblClicked(target);
				} else if (action.equals("page")) {
					// The page value is the one the viewer's page handler, set up in renderHead,
					// appends to the URL.
					int page = RequestCycle.get().getRequest().getRequestParameters().getParameterValue("page").toInt();
					pageChanged(target, page);
				}
			}
		};
		add(dblClickBehavior);
	}
	
	 /**
     *  sets the image resource
     * @param resource the image resource to show
     * @param pageCount the amount of pages if it is a multi-page image (e.g. tif)
     */
    public void setImageResource(IResource resource, int pageCount) {
    	// Takes effect on the next render, where pageCount sets how many page URLs are written.
    	this.imageResource = resource;
    	this.pageCount = pageCount;
    }
     
    /**
     * Returns an empty URL when no resource is set; otherwise a random anticache value makes each
     * render request the image afresh.
     */
    private CharSequence getTileUrl(int page) {
    	if (imageResource == null) {
    		return "";
    	} 
    	else
    	    return this.urlFor(ref, null) + "?anticache="+UUID.randomUUID().toString()+"&page=" + page;
    }	
    
    /**
     * method that is called when full screen is entered or exited
     * @param isFullscreen true if the viewer is now in full screen mode
     * @param target the ajax request target
     */
    public void fullScreenExit(boolean isFullscreen, AjaxRequestTarget target) {
    	//override to handle
    };
    
    /**
     * method that is called when user double clicked on image
     * @param target the ajax request target
     */
    public void dblClicked(AjaxRequestTarget target) {
    	//override to handle   	
    	
    };
 
    /** 
     * method that is called when the page changes (multi-page image)
     * @param target
     * @param page
     */
    public void pageChanged(AjaxRequestTarget target, int page) {
    	
    }
    
    /**
     * Fill colour of the selection rectangle; override this to change it.
     */
    protected String getBackgroundColor() {
    	return "rgba(48, 140, 198, 0.4)"; 
    }
    
	public boolean isDisableSelectionAfterZoom() {
		return disableSelectionAfterZoom;
	}

	public void setDisableSelectionAfterZoom(boolean disableSelectionAfterZoom) {
		this.disableSelectionAfterZoom = disableSelectionAfterZoom;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * If null, getTranslations uses the language of the component locale.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
}
