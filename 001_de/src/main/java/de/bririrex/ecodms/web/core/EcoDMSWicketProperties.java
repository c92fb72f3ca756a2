/*
 * Plain mutable holder for the web front end's settings: a server string and port, a wait limit, a
 * worker count, and two upload size limits, one for a single file and one for several files. Each
 * value is only stored and returned. No setter checks its range, so zero or negative values pass
 * through unchanged.
 */
package de.bririrex.ecodms.web.core;

import java.io.Serializable;

/**
 * 
 * holds the configuration for EcoDMS Web
 *
 */
public class EcoDMSWicketProperties implements Serializable
{
	/**
	 * Fixed at 1 so serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long	serialVersionUID	= 1L;
	private int port;
	private String server;
	private int maxTimeWait;
	private int maxWorkers;
	private int maxFileUploadSizeInMBSingleFile;
	private int maxFileUploadSizeInMBMultiFiles;
	

	public int getPort()
	{
		return port;
	}
	
	
	
	
	public int getMaxTimeWait()
	{
		return maxTimeWait;
	}




	public void setMaxTimeWait(int maxTimeWait)
	{
		this.maxTimeWait = maxTimeWait;
	}




	public int getMaxWorkers()
	{
		return maxWorkers;
	}




	public void setMaxWorkers(int maxWorkers)
	{
		this.maxWorkers = maxWorkers;
	}




	public void setPort(int port)
	{
		this.port = port;
	}

	public String getServer()
	{
		return server;
	}

	public void setServer(String server)
	{
		this.server = server;
	}




	public int getMaxFileUploadSizeInMBSingleFile()
	{
		return maxFileUploadSizeInMBSingleFile;
	}




	public void setMaxFileUploadSizeInMBSingleFile(int maxFileUploadSizeInMBSingleFile)
	{
		this.maxFileUploadSizeInMBSingleFile = maxFileUploadSizeInMBSingleFile;
	}




	public int getMaxFileUploadSizeInMBMultiFiles()
	{
		return maxFileUploadSizeInMBMultiFiles;
	}




	public void setMaxFileUploadSizeInMBMultiFiles(int maxFileUploadSizeInMBMultiFiles)
	{
		this.maxFileUploadSizeInMBMultiFiles = maxFileUploadSizeInMBMultiFiles;
	}
	
}
