/*
 * Serves an in-memory image as a Wicket dynamic resource. Bytes that look like SVG are parsed into
 * a DOM and rendered to PNG with Batik, and other bytes are served unchanged. Each pass through
 * calculateImage stamps the last-modified time.
 */
package de.bririrex.web.components;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.wicket.request.resource.DynamicImageResource;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.util.time.Time;
import org.w3c.dom.Document;

public class EcoMDCDynamicImageResource extends DynamicImageResource
{
	/**
	 * Returned for every request; null when no data was given, when the upload can't be read, or
	 * when a first conversion fails.
	 */
	private byte[] imageData = null;
	private Time lastModifiedTime = null;
	private static final long serialVersionUID = -5436356272509026752L;

	/**
	 * Replaces the image through the same SVG check as the byte constructor and refreshes the
	 * last-modified time.
	 */
	public void setBytes(byte[] imageData)
	{
		calculateImage(imageData);
	}

	/**
	 * Stores the upload's bytes as they are, without the SVG check, and leaves lastModifiedTime
	 * null; a read failure is swallowed and leaves imageData null.
	 */
	public EcoMDCDynamicImageResource(FileItem item)
	{
		super();

		try (InputStream is = item.getInputStream())
		{
			imageData = IOUtils.toByteArray(is);
		}
		catch (IOException e)
		{
		}
	}

	public EcoMDCDynamicImageResource(byte[] imageDataOut)
	{
		super();
		calculateImage(imageDataOut);
	}

	/**
	 * SVG detection decodes the bytes with the platform charset and looks for the text svg>, as in
	 * a closing </svg> tag; null input is stored as null.
	 */
	private void calculateImage(byte[] imageDataOut)
	{
		// SVG data is rendered to PNG, everything else is used as is
		if (imageDataOut != null && new String(imageDataOut).contains("svg>"))
		{
			try (InputStream is = new ByteArrayInputStream(imageDataOut))
			{
				try (ByteArrayOutputStream ostream = new ByteArrayOutputStream())
				{

					PNGTranscoder transcoder = new PNGTranscoder();
					// The hint names a Xerces SAX parser class for Batik, while the input handed
					// over below is an already parsed DOM Document.
					transcoder.addTranscodingHint(PNGTranscoder.KEY_XML_PARSER_CLASSNAME, "org.apache.xerces.parsers.SAXParser");

					TranscoderInput input = new TranscoderInput(parseSvg(is));
					TranscoderOutput output = new TranscoderOutput(ostream);
					transcoder.transcode(input, output);
					ostream.flush();
					this.imageData = ostream.toByteArray();
				}
			}
			catch (Exception e)
			{
				// Any failure is only printed, including a parser feature the XML implementation
				// rejects. imageData keeps its previous value, yet the timestamp below is still
				// refreshed.
				e.printStackTrace();
			}
		}
		else
		{
			this.imageData = imageDataOut;
		}
		this.lastModifiedTime = Time.now();
		this.setLastModifiedTime(this.lastModifiedTime);
	}

	/**
	 * Builds a namespace-aware DOM with external entities, external DTD loading, XInclude and
	 * entity expansion off and secure processing on; an unknown feature makes setFeature throw
	 * into calculateImage's catch.
	 */
	private static Document parseSvg(InputStream is) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(is);
	}

	/**
	 * Returns the same stored array on every request and ignores the request attributes.
	 */
	protected byte[] getImageData(IResource.Attributes attributes)
	{
		return this.imageData;
	}

	/**
	 * Null after the FileItem constructor until setBytes is called.
	 */
	public Time getLastModifiedTime()
	{
		return lastModifiedTime;
	}
}
