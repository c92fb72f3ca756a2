/*
 * Drives the multipart upload action through WicketTester and reads its JSON answer. The upload
 * helper fills the current mock request with fixed user and client fields, optionally attaches one
 * file written to a fresh temp directory, runs the action URL and parses the last response. The
 * tests then check the status or error text, and look into the shared EcoStore inbox to see what
 * was or was not stored.
 */
package de.bririrex.ecodms.remote.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;

import java.nio.file.Files;

import org.apache.wicket.protocol.http.mock.MockHttpServletRequest;
import org.apache.wicket.util.file.File;
import org.junit.Test;

import com.github.openjson.JSONObject;

/**
 * POST /?action=upload: multipart with user, pass, clientid and one PDF part "file".
 */
public class EcoDMSJsonUploadEndpointTest extends EcoDMSWicketTestBase {

	private JSONObject upload(String pass, String fileName, byte[] data, String type) throws Exception {
		MockHttpServletRequest request = tester.getRequest();
		request.setMethod("POST");
		request.setUseMultiPartContentType(true);
		request.getPostParameters().setParameterValue("user", "admin");
		request.getPostParameters().setParameterValue("pass", pass);
		request.getPostParameters().setParameterValue("clientid", "scanner1");
		// A null file name sends the form without a "file" part, which the second test uses to get
		// the missing-data error.
		if (fileName != null) {
			File file = new File(Files.createTempDirectory("upload").toFile(), fileName);
			Files.write(file.toPath(), data);
			request.addFile("file", file, type);
		}
		tester.executeUrl("?action=upload");
		return new JSONObject(tester.getLastResponseAsString());
	}

	@Test
	public void pdfGoesIntoTheInbox() throws Exception {
		JSONObject json = upload("admin", "Scan_Upload.pdf", EcoStore.makePdf("Hochgeladen"), "application/pdf");
		assertEquals("SUCCESS", json.getString("status"));
		assertEquals("Scan_Upload.pdf", json.getString("id"));
		// The inbox key is the uploaded file name prefixed with "1/", so the stored entry is found
		// under the name the answer returned as id.
		assertEquals("admin", EcoStore.get().data.inbox.get("1/Scan_Upload.pdf").user);
	}

	@Test
	public void wrongPasswordMissingFileAndNonPdfAnswerError() throws Exception {
		byte[] pdf = EcoStore.makePdf("Abgelehnt");
		assertEquals("ERROR", upload("falsch", "Falsch.pdf", pdf, "application/pdf").getString("status"));
		assertEquals("File data missing.", upload("admin", null, null, null).getString("error"));
		assertEquals("Wrong file type. Allowed types: pdf", upload("admin", "notiz.txt", "Text".getBytes(), "text/plain").getString("error"));
		// None of the rejected uploads may leave an inbox entry; the key set is passed as the
		// failure message so a stray entry shows up in the report.
		assertTrue(EcoStore.get().data.inbox.keySet().toString(), EcoStore.get().data.inbox.keySet().stream().noneMatch(k -> k.contains("Falsch") || k.contains("notiz")));
	}
}
