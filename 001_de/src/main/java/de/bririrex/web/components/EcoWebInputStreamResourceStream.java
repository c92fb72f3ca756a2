/*
 * Wraps an already open input stream as a Wicket resource stream, with a byte length that may be
 * given or left unknown.
 */
package de.bririrex.web.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.wicket.util.lang.Bytes;
import org.apache.wicket.util.resource.AbstractResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;

public class EcoWebInputStreamResourceStream extends AbstractResourceStream implements Serializable {

	private static final long serialVersionUID = 4184386569788933731L;
	/**
	 * -1 means unknown; length() uses this value only when it is greater than zero, so a given
	 * length of zero also falls back to the base class.
	 */
	private long length = -1;

	/** The original stream of content */
	private transient InputStream stream = null;


	public EcoWebInputStreamResourceStream(final InputStream stream) {
		this.stream = stream;
	}

	public EcoWebInputStreamResourceStream(final InputStream stream, long length) {
		this.stream = stream;
		this.length = length;
	}

	@Override
	public InputStream getInputStream() throws ResourceStreamNotFoundException {
		// Returns the same stream on every call; it is null after close, or after serialization
		// because the field is transient.
		return stream;
	}

	/**
	 * @see org.apache.wicket.util.resource.IResourceStream#close()
	 */
	@Override
	public void close() throws IOException {
		if (stream != null) {
			stream.close();
			// Nulling the field makes any later close do nothing.
			stream = null;
		}
	}

	@Override
	public Bytes length() {
		if (length > 0) {
			return Bytes.bytes(length);
		}
		return super.length();
	}
}
