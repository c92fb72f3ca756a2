/*
 * Serves page images of a document to the browser, turning SVG data into PNG and passing any other
 * data through unchanged. Page 0 always comes from the byte array held in the resource. Any other
 * page number, read from the "page" request parameter, is fetched as a thumbnail from the DMS over
 * the session's connection, and only when a document id is set. The setters replace the held image
 * and id, so the next request sees the new data.
 */
package de.bririrex.ecodms.web.classify;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoThumbnail;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.DynamicImageResource;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.util.time.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcoDMSThumbImageResource extends DynamicImageResource {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shown for page 0. The paired docId decides whether other pages can be fetched at all: when
	 * it is null, every page above 0 yields null.
	 */
	private byte[] mainImage = null;
	private String docId = null;

    private static Logger logger = LoggerFactory.getLogger(EcoDMSThumbImageResource.class);

    public EcoDMSThumbImageResource(byte[] imgData){
    	this(null, imgData);
    }
    
    public EcoDMSThumbImageResource(String docId, byte[] imgData) {
    	this.docId = docId;
    	setBytes(imgData, docId);
    }

    protected byte[] getImageData(IResource.Attributes attributes) {
        
    	
    	PageParameters pageParams = attributes.getParameters();
    	// A request without a "page" parameter falls back to 0 and gets the held image.
    	int page = pageParams.get( "page").toInt( 0);

        if (page == 0) {
            return calculateImage(mainImage);
        } else {

        	if (this.docId != null) {
        		
        		// One connection is opened per request and closed by try-with-resources. A failed
        		// fetch, or a null thumbnail, falls through to the null return below.
        		try(EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
    	        	
    				EcoThumbnail thumbNail = client.getDocumentThumbnail(docId, page, 1500);
    				if (thumbNail != null) {
    					return calculateImage(thumbNail.getIconData());
    				}
    				
    			} catch (Exception e) {
    				// Just nop, when not possible to get image from DMS
    			}
        	}
        	return null;
        }        
    }

    /**
     * Returns PNG bytes for SVG input and the input itself otherwise. Null input is returned as
     * null, after the last-modified time is stamped.
     */
    private byte[] calculateImage(byte[] imageDataOut) {
    	
    	if(imageDataOut != null) {
    	
	        // The bytes are decoded with the platform charset and searched for the text "svg>".
	        // Markup ending in "</svg>" matches, while binary image data normally does not.
	        if (  new String(imageDataOut).contains("svg>")) {
	            logger.error("Convert svg.");
	
	            try (InputStream is = new ByteArrayInputStream(imageDataOut); 
	            		ByteArrayOutputStream ostream = new ByteArrayOutputStream();) {
	
	                // Create a PNG transcoder
	                PNGTranscoder t = new PNGTranscoder();
	
	                // Set the transcoding hints
	                t.addTranscodingHint(PNGTranscoder.KEY_XML_PARSER_CLASSNAME,
	                        "org.apache.xerces.parsers.SAXParser");
	
	                TranscoderInput input = new TranscoderInput(is);
	                TranscoderOutput output = new TranscoderOutput(ostream);
	
	                // Convert the image to a PNG
	                t.transcode(input, output);
	
	                // Get the bytes
	                ostream.flush();
	                // This path returns before the last-modified stamp below, so only pass-through
	                // data updates that time.
	                return ostream.toByteArray();
	
	            } catch (Throwable error) {
	                // When transcoding fails, only the message is logged and the original SVG
	                // bytes are returned unchanged below.
	                logger.error(error.getMessage());
	            }
	        }
    	}
        setLastModifiedTime(Time.now());
        return imageDataOut;
    }

    /**
     * @param bytes
     *            <code>byte[]</code>
     */
    public void setBytes(final byte[] bytes) {
        // Clearing the id limits the resource to page 0 until an id is set again.
        this.docId = null;
    	this.mainImage = bytes;
    }
    
    /**
     * @param bytes
     *            <code>byte[]</code>
     */
    public void setBytes(final byte[] bytes, String docId) {
        this.docId = docId;
        this.mainImage = bytes;
    }
}
