/*
 * Starts a file download from an Ajax interaction and streams the file on the follow-up request.
 * `initiate` builds this behavior's callback URL, optionally adding an `antiCache` timestamp and
 * an encoded `extra` value, and makes the browser navigate to it. That navigation reaches
 * `onRequest`. It uses a stream set through `setResourceStream`, or else asks the subclass's
 * `getResourceStream`, and schedules it as an attachment named by `getFileName`. After the
 * response is written, the stream is closed and any registered `File` or `EcoFileItem` is deleted.
 * `onRemove` runs the same cleanup if the behavior is removed before that happens.
 */
package de.bririrex.web.behavior;

import de.bririrex.core.file.EcoFileItem;
import de.bririrex.web.components.EcoWebInputStreamResourceStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AbstractAjaxBehavior;
import org.apache.wicket.protocol.http.WebSession;
import org.apache.wicket.request.IRequestCycle;
import org.apache.wicket.request.handler.resource.ResourceStreamRequestHandler;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.util.encoding.UrlEncoder;
import org.apache.wicket.util.resource.IResourceStream;

public abstract class EcoMDCDownloadBehavior extends AbstractAjaxBehavior {

	private static final long serialVersionUID = 1L;

	/**
	 * When true, `initiate` appends `antiCache=<current millis>`, so every download URL differs
	 * from the one before.
	 */
	private boolean addAntiCache;

	private String fileName = null;
	/**
	 * Stream for the next download. It is reset to null after each full response, so the following
	 * request calls `getResourceStream` again unless `setResourceStream` supplied one beforehand.
	 */
	protected IResourceStream iStream = null;
	/**
	 * Counts requests from a "Native-App" user agent. 0 means the next such request gets an empty
	 * body instead of the real file.
	 */
	private int requestCount = 0;

	private String extraInfo = null;

	private String docId = null;
	private String docsId = null;

	private String filePath = null;

	/**
	 * Targets are deleted after the download response or on removal, then set to null so the
	 * deletion happens once.
	 */
	private File fileToDelete = null;
	private EcoFileItem ecoFileToDelete = null;

	/**
	 * creates a download behavior which makes use of an antiCache
	 *
	 * @param fileName
	 *            the name of the file for download
	 */
	public EcoMDCDownloadBehavior(String fileName) {
		// Delegates with anti-caching switched on.
		this(true, fileName);
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
	
	public String getDocId() {
		return docId;
	}

	protected String getFilePath() {
		return filePath;
	}

	public void setFileToDelete(File fileToDelete) {
		this.fileToDelete = fileToDelete;
	}
	
	public void setFileToDelete(EcoFileItem fileToDelete) {
		this.ecoFileToDelete = fileToDelete;
	}

	/**
	 * creates a download behavior with the option to decide whether to use an
	 * antiCache
	 *
	 * @param addAntiCache
	 * @param fileName
	 *            the name of the file for download
	 */
	public EcoMDCDownloadBehavior(boolean addAntiCache, String fileName) {
		this.addAntiCache = addAntiCache;
		this.fileName = fileName;
		this.filePath = null;
	}

	public void initiate(AjaxRequestTarget target) {
		String url = getCallbackUrl().toString();

        if(addAntiCache)
        {
            // Uses '&' when the callback URL already has a query string, otherwise starts one with
            // '?'.
            url+= url.contains("?") ? "&": "?";
            url+= "antiCache="+System.currentTimeMillis();
        }

        // A separator is appended even without `extraInfo`, so the `extra` parameter can follow
        // directly when it is set.
        url+= url.contains("?") ? "&": "?";
		
		if (extraInfo != null) {
			url += "extra=" + UrlEncoder.QUERY_INSTANCE.encode(extraInfo, StandardCharsets.UTF_8);
		}

		// Navigation runs from a 100 ms `setTimeout`, so it starts after the browser has processed
		// the Ajax response carrying this script.
		target.appendJavaScript("setTimeout(\"window.location.href='" + url + "'\", 100);");
	}

	/**
	 * The path is kept for subclasses, which read it through `getFilePath` when `onRequest` later
	 * calls `getResourceStream`.
	 */
	public void initiate(String filePath, AjaxRequestTarget target) {
		this.filePath = filePath;
		initiate(target);
	}

	public void setExtraInfo(String info) {
		this.extraInfo = info;
	}

	@Override
	public void onRequest() {

		ResourceStreamRequestHandler handler;

		String useragent = WebSession.get().getClientInfo().getUserAgent();
		// For an exact "Native-App" user agent, requests alternate. With `requestCount` at 0 the
		// client gets an empty attachment and the count becomes 1. The next request resets it to 0
		// and receives the real stream. So requests 1, 2 and 3 get empty, real and empty
		// responses.
		if (useragent.compareTo("Native-App") == 0 && requestCount == 0) {
			handler = new ResourceStreamRequestHandler(
					new EcoWebInputStreamResourceStream(new ByteArrayInputStream("".getBytes())), getFileName());
			requestCount++;
		} else {
			requestCount = 0;
			// The subclass is asked only when no stream was preset.
			if (iStream == null) {
				iStream = getResourceStream();
			}

			handler = new ResourceStreamRequestHandler(iStream, getFileName()) {
				@Override
				public void respond(IRequestCycle requestCycle) {
					// `finally` runs cleanup even when writing fails. Close errors are ignored,
					// and `iStream` is nulled so a stale stream is never reused.
					try {
						super.respond(requestCycle);
					} finally {
						if (iStream != null) {
							try {
								iStream.close();
							} catch (IOException e) {
							}
							iStream = null;
						}
						
						if (fileToDelete != null) {
							try {
								FileUtils.forceDelete(fileToDelete);
							} catch (IOException e) {
								e.printStackTrace();
							}
							fileToDelete = null;
						}
						
						if (ecoFileToDelete != null) {
							ecoFileToDelete.delete();
							ecoFileToDelete = null;
						}
					}
				}
			};
		}

		// Both branches are sent as attachments with the same file name.
		handler.setContentDisposition(ContentDisposition.ATTACHMENT);
		handler.setFileName(getFileName());
		
		// The handler runs after the current one, so the download replaces this behavior's own
		// response.
		getComponent().getRequestCycle().scheduleRequestHandlerAfterCurrent(handler);

	}
	
	@Override
	public void onRemove(Component component) {
		super.onRemove(component);
		
		// Same cleanup as after a download, for when the download request never finished it.
		if (iStream != null) {
			try {
				iStream.close();
			} catch (IOException e) {
			}
			iStream = null;
		}
		if (fileToDelete != null) {
			try {
				FileUtils.forceDelete(fileToDelete);
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileToDelete = null;
		}
		
		if (ecoFileToDelete != null) {
			try {
				ecoFileToDelete.delete();
			} catch (Exception e) {
				ecoFileToDelete = null;
			}
		}
	}

	protected String getFileName() {
		return fileName;
	}

	public void setFileName(String name) {
		fileName = name;
	}

	public void setResourceStream(IResourceStream stream) {
		this.iStream = stream;
	}

	/**
	 * Called only when no stream is set and the request is not the empty native-app one. This
	 * class closes the returned stream after the response.
	 */
	protected abstract IResourceStream getResourceStream();

    public String getDocsId() {
        return docsId;
    }

    public void setDocsId(String docsId) {
        this.docsId = docsId;
    }
}
