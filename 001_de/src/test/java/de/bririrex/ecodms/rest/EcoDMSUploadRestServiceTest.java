/*
 * Posts JSON bodies to the REST upload path and checks the status code and body as one string. The
 * post helper builds its own mock request whose reader returns the given JSON, because the service
 * reads the body rather than form parameters. The first test uploads from base64 data and twice
 * from a local HTTP server, then signs in and checks the rendered document list. The second test
 * covers the validation and login error answers.
 */
package de.bririrex.ecodms.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.Base64;

import org.apache.wicket.protocol.http.mock.MockHttpServletRequest;
import org.apache.wicket.request.Url;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * POST /rest/upload with a JSON body: archive a document from base64 data or a download URL and
 * classify it.
 */
public class EcoDMSUploadRestServiceTest extends EcoDMSWicketTestBase {

	private String post(String json) {
		// Overriding getReader is how the JSON text reaches the service; the request shares the
		// tester's application, session and servlet context, so it is processed like any other
		// request of that session.
		MockHttpServletRequest request = new MockHttpServletRequest(tester.getApplication(), tester.getHttpSession(), tester.getServletContext()) {
			@Override
			public BufferedReader getReader() {
				return new BufferedReader(new StringReader(json));
			}
		};
		request.setMethod("POST");
		request.setHeader("Content-Type", "application/json");
		request.setUrl(Url.parse("rest/upload"));
		tester.processRequest(request);
		// Joining status and body, e.g. "200 {"status":"ok"}", lets each assertion check both in
		// one comparison.
		return tester.getLastResponse().getStatus() + " " + tester.getLastResponseAsString();
	}

	@Test
	public void uploadArchivesAndClassifiesFromDataAndFromUrl() throws Exception {
		String pdf = Base64.getEncoder().encodeToString(EcoStore.makePdf("Per REST"));
		assertEquals("200 {\"status\":\"ok\"}", post("{\"username\":\"admin\",\"password\":\"admin\",\"base64Data\":\"" + pdf
				+ "\",\"fileName\":\"rest.pdf\",\"documentComment\":\"Per REST\",\"documentStatus\":\"2\",\"documentFolder\":\"1\","
				+ "\"documentType\":\"4\",\"documentDate\":\"2024-05-17\"}"));

		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] data = EcoStore.makePdf("Von URL");
			// a plain file URL is served without a Content-Disposition header
			if (exchange.getRequestURI().getPath().equals("/x")) {
				exchange.getResponseHeaders().add("Content-disposition", "attachment; filename=\"von_url.pdf\"");
			}
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		try {
			assertEquals("200 {\"status\":\"ok\"}", post("{\"username\":\"admin\",\"password\":\"admin\",\"downloadUrl\":\"http://127.0.0.1:"
					+ server.getAddress().getPort() + "/x\",\"documentComment\":\"Von URL\"}"));
			assertEquals("200 {\"status\":\"ok\"}", post("{\"username\":\"admin\",\"password\":\"admin\",\"downloadUrl\":\"http://127.0.0.1:"
					+ server.getAddress().getPort() + "/scan.pdf\",\"documentComment\":\"Ohne Kopf\"}"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}

		signIn("admin", "admin");
		// Tags become spaces and runs of whitespace collapse to one, so list rows can be matched
		// as plain word sequences like " Von URL Nicht zugeordnet ".
		String list = tester.getLastResponseAsString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		// The first upload's comment, classification values and date must appear together in one
		// row, with status "2" shown as "Erledigt".
		assertTrue(list.contains(" Per REST Erledigt Buchhaltung Schreiben 2024-05-17 admin "));
		// The two URL uploads carried no classification, so their rows show only the comment and
		// the unassigned marker.
		assertTrue(list.contains(" Von URL Nicht zugeordnet "));
		assertTrue(list.contains(" Ohne Kopf Nicht zugeordnet "));
	}

	@Test
	public void missingFieldsAnswer400AndAWrongPassword401() {
		// Each body leaves out one field. Missing username or password is reported before the data
		// source, fileName is reported only once base64 data is present, and a wrong password
		// answers 401 instead of 400.
		assertEquals("400 {\"status\":\"error\",\"error\":\"username required.\"}", post("{\"password\":\"admin\",\"base64Data\":\"AA==\",\"fileName\":\"a.pdf\"}"));
		assertEquals("400 {\"status\":\"error\",\"error\":\"password required.\"}", post("{\"username\":\"admin\",\"base64Data\":\"AA==\",\"fileName\":\"a.pdf\"}"));
		assertEquals("400 {\"status\":\"error\",\"error\":\"downloadUrl or base64data required\"}", post("{\"username\":\"admin\",\"password\":\"admin\"}"));
		assertEquals("400 {\"status\":\"error\",\"error\":\"fileName required.\"}", post("{\"username\":\"admin\",\"password\":\"admin\",\"base64Data\":\"AA==\"}"));
		assertEquals("401 {\"status\":\"error\",\"error\":\"Login failed.\"}", post("{\"username\":\"admin\",\"password\":\"falsch\",\"base64Data\":\"AA==\",\"fileName\":\"a.pdf\"}"));
	}
}
