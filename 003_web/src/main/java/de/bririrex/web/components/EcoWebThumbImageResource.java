/*
 * Serves image bytes as a Wicket dynamic image resource; the bytes and an optional document id are
 * held in fields set by the constructors or setBytes. getImageData delegates to the subclass's
 * getImgData. calculateImage is a helper that converts SVG content into PNG bytes with Batik and
 * otherwise returns its input unchanged.
 */
package de.bririrex.web.components;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.wicket.request.resource.DynamicImageResource;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.util.time.Time;

public abstract class EcoWebThumbImageResource extends DynamicImageResource {
	private static final long serialVersionUID = 1L;
	protected byte[] mainImage = null;
	protected String docId = null;
	
	public EcoWebThumbImageResource(final byte[] imgData) {
		this(null, imgData);
	}

	public EcoWebThumbImageResource(final String docId, final byte[] imgData) {
		this.docId = docId;
		setBytes(imgData, docId);
	}

	protected byte[] getImageData(final IResource.Attributes attributes) {
		return getImgData(attributes);
	}

	protected abstract byte[] getImgData(final IResource.Attributes attributes);

	protected byte[] calculateImage(byte[] imageDataOut) {
		// SVG is detected when the bytes, decoded with the platform charset, contain "svg>", as in
		// a closing </svg> tag; null input skips conversion.
		if (imageDataOut != null && new String(imageDataOut).contains("svg>")) {
			// Convert SVG to PNG
			try {
				try (InputStream is = new ByteArrayInputStream(imageDataOut);
						ByteArrayOutputStream ostream = new ByteArrayOutputStream();) {

					PNGTranscoder t = new PNGTranscoder();
					t.addTranscodingHint(PNGTranscoder.KEY_XML_PARSER_CLASSNAME, "org.apache.xerces.parsers.SAXParser");
					
					TranscoderInput input = new TranscoderInput(is);
					TranscoderOutput output = new TranscoderOutput(ostream);

					t.transcode(input, output);

					ostream.flush();
					
					return ostream.toByteArray();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		setLastModifiedTime(Time.now());
		
		return imageDataOut;
	}
	
	/**
	 * Also clears docId, unlike the two-argument form.
	 */
	public void setBytes(final byte[] imgData) {
		this.docId = null;
		this.mainImage = imgData;
	}
	
	public void setBytes(final byte[] imgData, final String docId) {
		this.docId = docId;
		this.mainImage = imgData;
	}

}
