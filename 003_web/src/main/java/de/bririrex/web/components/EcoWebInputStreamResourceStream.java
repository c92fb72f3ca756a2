/*
 * Resource stream over an InputStream that is already open, with an optional known length.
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
	 * -1 means unknown. length() uses only values above zero, so 0 also falls back to
	 * super.length().
	 */
	private long length = -1;

	/**
	 * Transient, so after deserialization the stream is null.
	 */
	private transient InputStream stream = null;

	public EcoWebInputStreamResourceStream(InputStream stream) {
		this.stream = stream;
	}

	public EcoWebInputStreamResourceStream(InputStream stream, long length) {
		this.stream = stream;
		this.length = length;
	}

	public InputStream getInputStream() throws ResourceStreamNotFoundException {
		return stream;
	}

	/**
	 * Nulling the field makes a second close do nothing; getInputStream then returns null.
	 */
	public void close() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}

	@Override
	public Bytes length() {
		if (this.length > 0) {
			return Bytes.bytes(this.length);
		}
		return super.length();
	}

}
