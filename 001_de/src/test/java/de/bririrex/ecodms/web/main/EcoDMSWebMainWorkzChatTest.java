/*
 * Checks the workflow window and the chat of the main page in two stages. The first test signs in
 * every seeded user with a browser user agent on port 8080. It asserts that both parts, their
 * frames and the workflow tab stay hidden while the document table still fills. The other tests
 * first run signInBehindGate, which rebuilds both parts on the rendered page. They then drive the
 * page's Ajax behaviours as the framed pages' JavaScript calls them and assert on the script each
 * response appends.
 */
package de.bririrex.ecodms.web.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketTestBase;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.protocol.http.mock.MockHttpServletRequest;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.TagTester;
import org.junit.Test;

/**
 * The workflow window and the chat of the main page. The stand-in holds no
 * licence, so the licence gate keeps them hidden for every seeded user; the tests of the jobs build
 * the parts behind the gate by the page's own methods and use them as the embedded pages would.
 */
public class EcoDMSWebMainWorkzChatTest extends EcoDMSWicketTestBase {

	private static final String CHROME = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

	/**
	 * Set by signInBehindGate. behavior reads its Ajax behaviour fields from this instance, so
	 * call and postHistory only work after signInBehindGate has run.
	 */
	private EcoDMSWebMain page;

	/** Signs in as admin and builds the workflow and chat parts as the page does once the gate is passed. */
	private void signInBehindGate() throws Exception {
		signIn("admin", "admin");
		page = (EcoDMSWebMain) tester.getLastRenderedPage();
		// The components built at sign-in are removed first, because Wicket refuses to add a child
		// whose id the container already holds.
		for (String id : new String[] { "ecoWORKZ", "ecoWORKZWindowFrame", "ecoChat", "ecoChatWindowFrame" }) {
			page.remove(id);
		}
		for (String method : new String[] { "addWORKZ", "addChat" }) {
			// The builders are looked up by name with one boolean parameter and made accessible,
			// so they are reached whatever their declared access; each is passed true.
			Method m = EcoDMSWebMain.class.getDeclaredMethod(method, boolean.class);
			m.setAccessible(true);
			m.invoke(page, true);
		}
		// Rendering the changed instance again puts the rebuilt parts into the last rendered page,
		// which getTagByWicketId and clickLink read in the tests.
		tester.startPage(page);
	}

	/**
	 * Reads the named field of the stored page by reflection and casts it; a field of another type
	 * fails with a ClassCastException.
	 */
	private AbstractDefaultAjaxBehavior behavior(String field) throws Exception {
		Field f = EcoDMSWebMain.class.getDeclaredField(field);
		f.setAccessible(true);
		return (AbstractDefaultAjaxBehavior) f.get(page);
	}

	/** A call of the page's JavaScript function behind the behaviour, as the embedded page makes it. */
	private void call(String field, String... params) throws Exception {
		// Parameters come as name and value pairs, so call("updateChatMessageCountCallback",
		// "type", "msg") posts type=msg; an odd count fails on the missing value.
		for (int i = 0; i < params.length; i += 2) {
			tester.getRequest().getPostParameters().setParameterValue(params[i], params[i + 1]);
		}
		tester.executeBehavior(behavior(field));
	}

	/** The chat page's POST of the raw history file. */
	private void postHistory(String text) throws Exception {
		// The body is sent as UTF-8 bytes, so the umlaut in the test text takes two bytes, and
		// getContentLength reports bytes, not characters.
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		// The mock request is swapped for this one call, so the behaviour reads the history from
		// the input stream rather than from post parameters.
		tester.setRequest(new MockHttpServletRequest(tester.getApplication(), tester.getHttpSession(), tester.getServletContext()) {
			@Override
			public ServletInputStream getInputStream() {
				return new ServletInputStream() {
					public int read() {
						// ByteArrayInputStream.read returns -1 once every byte is consumed, which
						// marks the end of the body.
						return in.read();
					}

					public boolean isFinished() {
						return in.available() == 0;
					}

					public boolean isReady() {
						return true;
					}

					public void setReadListener(ReadListener l) {
					}
				};
			}

			@Override
			public int getContentLength() {
				return body.length;
			}
		});
		tester.executeBehavior(behavior("addChatHistoryCallback"));
	}

	/**
	 * Collects the docid label of each table row in render order, so index 0 is the top row.
	 */
	private List<String> docIds() {
		List<String> ids = new ArrayList<>();
		for (Component row : (MarkupContainer) tester.getComponentFromLastRenderedPage("eco-doc-table-panel:rows:row")) {
			ids.add(((MarkupContainer) row).get("docid").getDefaultModelObjectAsString());
		}
		return ids;
	}

	@Test
	public void theLicenceGateHidesWorkflowAndChatForEverySeededUser() {
		// Each pass signs in anew and invalidates the session at its end, so no page or login
		// state carries over to the next user.
		for (String user : new String[] { "admin", "bert", "lesen" }) {
			signIn(user, user);
			// on the configured web client port and in Chrome only the licence keeps the gate shut
			tester.getRequest().setServerPort(8080);
			tester.getRequest().setHeader("User-Agent", CHROME);
			tester.startPage(EcoDMSWebMain.class);
			tester.assertInvisible("ecoWORKZ");
			tester.assertInvisible("ecoChat");
			// A hidden frame is rendered with no src attribute at all.
			assertNull(tester.getTagByWicketId("ecoWORKZWindowFrame").getAttribute("src"));
			assertNull(tester.getTagByWicketId("ecoChatWindowFrame").getAttribute("src"));
			assertFalse(tester.getLastRenderedPage().get("eco-classify-panel:eco-thumb-container:workz").isVisibilityAllowed());
			// The document table still has rows, so only the gated parts are hidden.
			assertFalse(docIds().isEmpty());
			tester.getSession().invalidateNow();
		}
	}

	@Test
	public void workflowWindowOpensSignedInAndCloses() throws Exception {
		signInBehindGate();
		// Behind the gate the frame points at /workz from the first render, before the window is
		// opened.
		assertEquals("/workz", tester.getTagByWicketId("ecoWORKZWindowFrame").getAttribute("src"));
		// The Ajax click returns script that fades the window in and fills the framed login form.
		// It sets the fixed account ecoworkz, the signed-in user and the API uuid held as a
		// servlet context attribute, then clicks the login button.
		tester.clickLink("ecoWORKZ", true);
		tester.assertContains("\\$\\('#ecoWORKZWindow'\\)\\.fadeIn");
		tester.assertContains("find\\('\\[name=\"username\"\\]'\\)\\.val\\('ecoworkz'\\)");
		tester.assertContains("find\\('\\[name=\"realUsername\"\\]'\\)\\.val\\('admin'\\)");
		tester.assertContains("find\\('\\[name=\"uuid\"\\]'\\)\\.val\\('" + tester.getServletContext().getAttribute("ecoWORKZAPIUUID") + "'\\)");
		tester.assertContains("find\\('\\[name=\"loginButton\"\\]'\\)\\.click\\(\\)");
		tester.clickLink("workz-close", true);
		tester.assertContains("\\$\\( '#ecoWORKZWindow' \\)\\.fadeOut");
	}

	@Test
	public void chatWindowOpensCountsMessagesAndCloses() throws Exception {
		signInBehindGate();
		TagTester frame = tester.getTagByWicketId("ecoChatWindowFrame");
		String auth;
		// The connection is closed by try-with-resources once its token is read. The token is
		// URL-encoded because the frame src carries it as a query value.
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			auth = URLEncoder.encode(client.getAuthToken(), "UTF-8");
		}
		assertEquals("static/chat?user=Anna Admin&uuid=chat_admin&auth=" + auth + "&wsurl=http%3A%2F%2Flocalhost%3A8080%2Fws%2Fchatws&shareEnabled=true&isWebClient=true",
				frame.getAttribute("src"));
		String icon = tester.getComponentFromLastRenderedPage("ecoChat:ecoChat_icon").getMarkupId();

		// Each msg event raises the badge by one, so two calls while the window is closed give a
		// badge of 2.
		call("updateChatMessageCountCallback", "type", "msg");
		call("updateChatMessageCountCallback", "type", "msg");
		tester.assertContains("\\$\\('#" + icon + "'\\)\\.attr\\('data-badge', '2'\\)");
		// A call event switches the icon label to call and makes the icon blink.
		call("updateChatMessageCountCallback", "type", "call");
		tester.assertLabel("ecoChat:ecoChat_icon:chatIconLabel", "call");
		tester.assertContains("addClass\\('chatIconBlink'\\)");

		// Opening the window clears the blink, the badge and the label. A msg that arrives while
		// the window is open removes the badge instead of counting.
		tester.clickLink("ecoChat", true);
		tester.assertContains("\\$\\('#ecoChatWindow' \\)\\.fadeIn");
		tester.assertContains("removeClass\\('chatIconBlink'\\)");
		tester.assertContains("removeAttribute\\('data-badge'\\)");
		tester.assertLabel("ecoChat:ecoChat_icon:chatIconLabel", "chat");
		call("updateChatMessageCountCallback", "type", "msg");
		tester.assertContains("removeAttribute\\('data-badge'\\)");

		// Closing through the callback also calls the framed page's ecoCloseVideo function.
		call("closeChatCallback");
		tester.assertContains("\\$\\( '#ecoChatWindow' \\)\\.fadeOut");
		tester.assertContains("contentWindow\\.ecoCloseVideo\\(\\)");
	}

	@Test
	public void chatHistoryIsArchivedAndFound() throws Exception {
		signInBehindGate();
		// The file name and blob URL are announced first; the later done callback revokes this
		// same URL.
		call("fileNameAndUrlRetrievedCallback", "fileName", "Chat_Verlauf.txt", "fileUrl", "blob:http://localhost/42");
		// The behaviour answers the raw post itself, with the text true and the content type
		// application/text.
		postHistory("Anna: Der Zählerstand wird am Freitag abgelesen.");
		assertEquals("true", tester.getLastResponseAsString());
		assertEquals("application/text", tester.getLastResponse().getContentType());
		call("chatHistoryDoneCallback", "response", "true");
		tester.assertContains("ecoShowSnackbarById\\('chatHistoryArchived'\\)");
		// The slashes of the blob URL appear escaped as \/ inside the JavaScript string of the
		// response.
		tester.assertContains("ecoRevokeObjectUrl\\('blob:http:\\\\/\\\\/localhost\\\\/42'\\)");
		// The archived history becomes the newest document, id 5, in the top row.
		assertEquals("5", docIds().get(0));

		FormTester form = tester.newFormTester("ecoSearchForm");
		// A word from the posted text finds only the archived history, so its content was indexed.
		form.setValue("ecoSearch", "Zählerstand");
		tester.executeAjaxEvent("ecoSearchForm:doEcoSearch", "click");
		assertEquals(List.of("5"), docIds());

		// A false response shows the failure snackbar instead.
		call("chatHistoryDoneCallback", "response", "false");
		tester.assertContains("ecoShowSnackbarById\\('chatHistoryArchiveFailed'\\)");
	}
}
