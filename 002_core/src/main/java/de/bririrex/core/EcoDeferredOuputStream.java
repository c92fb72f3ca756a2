/*
 * Buffers written bytes in memory up to a threshold, then switches to a file through commons-io
 * DeferredFileOutputStream. getInputStream reads back whichever store holds the data, and close
 * deletes the file.
 */
package de.bririrex.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.DeferredFileOutputStream;

public class EcoDeferredOuputStream extends DeferredFileOutputStream {
	
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes. Output beyond this moves to a temp file named
	 * bririrex…dat.
	 */
	private static int bufferSize = 20 * 1024 * 1024; 

	public EcoDeferredOuputStream() {
		super(bufferSize, "bririrex", ".dat", FileUtils.getTempDirectory());
	}
	
	public EcoDeferredOuputStream(int threshold, File outputFile) {
		super(threshold, outputFile);
	}

	public EcoDeferredOuputStream(int threshold, String prefix, String suffix, File outputFile) {
		super(threshold, prefix, suffix, outputFile);
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		if (!this.isInMemory()) {
			// Once this runs, data that went to disk is gone, so getInputStream must be read
			// before close.
			FileUtils.forceDelete(getFile());
		}
	}
	
	public InputStream getInputStream() {
		if (this.isInMemory()) {
			return new ByteArrayInputStream(this.getData());			
		}
		try {
			return new FileInputStream(getFile());
		} catch (FileNotFoundException e) {
			// A missing file gives null rather than an exception.
			return null;
		}
	}
}
