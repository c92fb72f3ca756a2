/*
 * Exposes a POST REST endpoint that signs into the web session with credentials from the JSON
 * body, selects the first archive and uploads one document, taken either from decoded base64 data
 * or from a URL fetched over HTTP. It then optionally rewrites chosen classification fields of the
 * new document. checkFields validates the request first, getFileName reads a name from the
 * download's Content-disposition header, and classifyDoc patches the classify list at fixed
 * positions. Upload and classify failures are reported in the response body with a status code
 * rather than thrown, and the session is always signed out at the end.
 */
package de.bririrex.ecodms.rest;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.wicket.request.http.WebResponse;
import org.wicketstuff.rest.annotations.MethodMapping;
import org.wicketstuff.rest.annotations.parameters.RequestBody;
import org.wicketstuff.rest.contenthandling.IWebSerialDeserial;
import org.wicketstuff.rest.resource.AbstractRestResource;
import org.wicketstuff.restutils.http.HttpMethod;

public class EcoDMSUploadRestService extends AbstractRestResource<IWebSerialDeserial> {

	private static final long serialVersionUID = 1L;

	public EcoDMSUploadRestService(IWebSerialDeserial serialDeserial) {
		super(serialDeserial);
	}

	/**
	 * Checks the rules in a fixed order and records only the first one that fails. Exactly one of
	 * downloadUrl and base64Data must be given. The exclusion check tests only for non-null, so an
	 * empty string in one field beside a value in the other is also rejected. A fileName is
	 * required only with base64 data, because a download can supply its own name. Example:
	 * username "u", password "p", base64Data "QQ==" and no fileName gives "fileName required.".
	 */
	private boolean checkFields(EcoDMSUploadRequest upload, EcoDMSUploadResponse response) {
		boolean retVal = true;
		if (upload.getUsername() == null || upload.getUsername().isEmpty()) {
			response.setError("username required.");
			response.setStatus("error");
			retVal = false;
		} else if (upload.getPassword() == null || upload.getPassword().isEmpty()) {
			response.setError("password required.");
			response.setStatus("error");
			retVal = false;
		} else if ((upload.getDownloadUrl() == null || upload.getDownloadUrl().isEmpty())
				&& (upload.getBase64Data() == null || upload.getBase64Data().isEmpty())) {
			response.setError("downloadUrl or base64data required");
			response.setStatus("error");
			retVal = false;
		} else if (upload.getBase64Data() != null && upload.getDownloadUrl() != null) {
			response.setError("only downloadUrl or base64data can be set.");
			response.setStatus("error");
			retVal = false;
		} else if (upload.getBase64Data() != null && (upload.getFileName() == null || upload.getFileName().isEmpty())) {
			response.setError("fileName required.");
			response.setStatus("error");
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Returns the quoted text after filename= in the first Content-disposition header. It returns
	 * null when that header is absent or holds no quoted name. The pattern must match the whole
	 * value, so attachment; filename="a.pdf" yields a.pdf, while an unquoted filename=a.pdf yields
	 * null.
	 */
	protected String getFileName(CloseableHttpResponse response) {
		Header[] contentDispositionHeader = response.getHeaders("Content-disposition");
		if (contentDispositionHeader.length == 0) {
			return null;
		}
		Pattern r = Pattern.compile(".*filename=\"(.*)\"");
		Matcher m = r.matcher(contentDispositionHeader[0].getValue());
		if (!m.matches()) {
			return null;
		}

		return m.group(1);
	}

	/**
	 * Fetches the document's classify values and writes its classify id into clDocIdRef. It
	 * replaces only the positions for which the request carries a value: 1 comment, 2 status, 4
	 * folder, 5 type, 7 date. Doing remove and then add at the same index keeps the list's length
	 * and order. The list is sent back only if at least one field changed.
	 */
	private void classifyDoc(Long docId, EcoDMSUploadRequest upload, EcoDMSWicketClient client) throws Exception {
		boolean doClassify = false;
		StringBuilder clDocIdRef = new StringBuilder();
		List<String> classifyInfoData = client.getDocumentClassifyInfo(docId, clDocIdRef);

		// getDocumentClassifyInfo wrote no id, so there is nothing to classify against.
		if (clDocIdRef.length() == 0) {
			throw new EcoDMSException(String.format("Unable to determine classify id for document [%s].", docId));
		}
		Long clDocId = Long.valueOf(clDocIdRef.toString());
		if (upload.getDocumentComment() != null) {
			classifyInfoData.remove(1);
			classifyInfoData.add(1, upload.getDocumentComment());
			doClassify = true;
		}
		if (upload.getDocumentStatus() != null) {
			classifyInfoData.remove(2);
			classifyInfoData.add(2, upload.getDocumentStatus());
			doClassify = true;
		}
		if (upload.getDocumentFolder() != null) {
			classifyInfoData.remove(4);
			classifyInfoData.add(4, upload.getDocumentFolder());
			doClassify = true;
		}
		if (upload.getDocumentType() != null) {
			classifyInfoData.remove(5);
			classifyInfoData.add(5, upload.getDocumentType());
			doClassify = true;
		}
		if (upload.getDocumentDate() != null) {
			// Dates are written as year-month-day with zero-padded month and day.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			classifyInfoData.remove(7);
			classifyInfoData.add(7, df.format(upload.getDocumentDate()));
			doClassify = true;
		}

		if (doClassify) {
			client.classifyDocumentByDocID(clDocId.toString(), classifyInfoData);
		}
	}

	/**
	 * Answers 400 with the message of the exception's cause as the body, then closes the response.
	 */
	protected void handleException(WebResponse response, Exception e) {
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.write(e.getCause().getMessage());
		response.close();
	}

	@MethodMapping(value = "/upload", httpMethod = HttpMethod.POST, produces = "application/json")
	public EcoDMSUploadResponse handlePost(@RequestBody final EcoDMSUploadRequest upload) {

		final EcoDMSUploadResponse response = new EcoDMSUploadResponse();
		response.setStatus("ok");
		// Defaults to 200 and "ok"; every failure path below overwrites both.
		this.setResponseStatusCode(HttpServletResponse.SC_OK);

		try {
			if (!checkFields(upload, response)) {
				this.setResponseStatusCode(HttpServletResponse.SC_BAD_REQUEST);
				return response;
			}

			if (EcoDMSWebSession.get().signIn(upload.getUsername(), upload.getPassword())) {

				// First we need an archive to work on.
				List<String> archives = EcoDMSWebSession.get().getArchives();
				// Selects the part after the EcoHelper byte-order-mark separator in the first
				// archive entry. An empty archive list makes get(0) throw here, outside the inner
				// catches, and the exception leaves handlePost after the finally signs out.
				EcoDMSWebSession.get().setSelectedArchive(archives.get(0).split(EcoHelper.getByteOrderMark())[1]);

				if (upload.getDownloadUrl() == null || upload.getDownloadUrl().isEmpty()) {
					try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();
							ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(upload.getBase64Data()));) {
						// Passes -1L as the length. The returned id string is parsed as a long for
						// classification.
						String docId = client.uploadVersionedDocument(inputStream, upload.getFileName(), -1L);
						classifyDoc(Long.parseLong(docId), upload, client);

					} catch (Exception e) {
						// Errors from upload or classify become a 400 with the exception message.
						this.setResponseStatusCode(HttpServletResponse.SC_BAD_REQUEST);
						response.setError(e.getMessage());
						response.setStatus("error");
					}
				} else {
					// Resources close in reverse order: the session connection, then the HTTP
					// response, then the HTTP client.
					try (CloseableHttpClient httpClient = HttpClients.createDefault();
							CloseableHttpResponse fileResponse = httpClient.execute(new HttpGet(upload.getDownloadUrl()));
							EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {

						HttpEntity entity = fileResponse.getEntity();
						// With no entity nothing is uploaded, and the response stays "ok".
						if (entity != null) {
							String filename = getFileName(fileResponse);
							if (filename == null) {
								filename = upload.getFileName();
							}
							// Last fallback is the final URL path segment with query and fragment
							// removed, e.g. /docs/a.pdf?x=1#p gives a.pdf.
							if (filename == null || filename.isEmpty()) {
								filename = upload.getDownloadUrl().replaceAll("[?#].*$", "").replaceAll(".*/", "");
							}
							// getContentLength is -1 when the server sends no length, and that
							// value is passed to the upload unchanged.
							long length = entity.getContentLength();
							try (InputStream entityStream = entity.getContent()) {

								// Reports the remaining content length as available bytes
								InputStream wrappedStream = new InputStream() {

									// Only single-byte read is overridden, so InputStream's bulk
									// reads also go through it and are counted. The count also
									// grows on the read that returns end-of-stream.
									long currentRead = 0;

									@Override
									public int available() throws IOException {
										// A remainder above Integer.MAX_VALUE wraps when cast to
										// int.
										return (int) (length - currentRead);
									}

									@Override
									public boolean markSupported() {
										return false;
									}

									@Override
									public synchronized void reset() throws IOException {
										super.reset();
										entityStream.reset();
									}

									@Override
									public int read() throws IOException {
										currentRead++;
										return entityStream.read();
									}

								};

								String docId = client.uploadVersionedDocument(wrappedStream, filename, length);

								classifyDoc(Long.parseLong(docId), upload, client);
							}
						}

					} catch (Exception e) {
						this.setResponseStatusCode(HttpServletResponse.SC_BAD_REQUEST);
						response.setError(e.getMessage());
						response.setStatus("error");
					}
				}

			} else {
				this.setResponseStatusCode(HttpServletResponse.SC_UNAUTHORIZED);
				response.setStatus("error");
				response.setError("Login failed.");
			}

		} finally {
			// Runs after every path, including validation errors and a failed sign-in.
			EcoDMSWebSession.get().signOut();

		}

		return response;
	}
}
