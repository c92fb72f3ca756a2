/*
 * Holds one user's DMS login state for a Wicket session and builds a fresh DMS connection from it
 * on each call. authenticate stores the credentials, or an external token, and proves them by
 * calling getConnection. getConnection borrows a pooled client from the application and logs in
 * with the cached token if there is one, otherwise with user and password. It then selects the
 * chosen archive. Callers close each returned client with try-with-resources. signOut and
 * onInvalidate end in closeConnection, which disconnects and resets the per-user fields;
 * onInvalidate first unlocks the files registered through addLockedFile.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoCompBuffer;
import de.bririrex.ecodms.ecodmsjavaclient.ecoarchive.EcoArchiveClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoPreviewClient;
import de.bririrex.web.core.EcoWebAuthenticationSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.authroles.authorization.strategies.role.Roles;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.Request;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcoDMSWebSession extends EcoWebAuthenticationSession {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory
			.getLogger(EcoDMSWebSession.class);
	private String user;
	private String pass;
	private String fullusername;
	private String userToken = null;
	private List<String> userRoles = new ArrayList<>();
	private String lastError = "";
	/**
	 * Passed to selectSimsArchive on every successful getConnection, so a change takes effect on
	 * the next connection.
	 */
	private String selectedArchive = "1";
	@SpringBean(name = "wicketApplicationProperties")
	private static EcoDMSWicketProperties wicketApplicationProperties;

	/**
	 * File ids the caller has locked; clearLockedFiles unlocks each one on invalidation.
	 */
	private List<String> lockedFiles = new ArrayList<>();
	private EcoCompBuffer folders;

	private boolean tokenSignIn = false;

	private boolean downloadPassAccepted = false;

	private String currentDownloadId = null;

	/**
	 * Appended to the login id after a ';' and only used on the password login path.
	 */
	private String mfaCode = null;

	/**
	 * When set, replaces the default login id built from the session id.
	 */
	private String clientId = null;

	@Override
	protected String getApplicationName() {
		return EcoDMSWicketApplication.APPLICATION_NAME;
	}

	public void setClientId(String id) {
		clientId = id;
	}

	public void setCurrentDownloadId(String id) {
		currentDownloadId = id;
	}

	public String getCurrentDownloadId() {
		return currentDownloadId;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public List<String> getUserRoles() {
		return userRoles;
	}

	public void addLockedFile(String file) {
		lockedFiles.add(file);
	}

	public void removeLockedFile(String file) {
		lockedFiles.remove(file);
	}

	public String getFullUserName() {
		return fullusername;
	}

	public void clearLockedFiles() {
		// Unlock failures are swallowed and the list is emptied anyway, so a file is not retried.
		try (EcoDMSWicketClient client = getConnection()) {
			EcoPreviewClient pClient = client.getPreviewClient();
			for (String file : lockedFiles) {
				pClient.unlockFile(file, false);
			}
		} catch (Exception e) {
		}
		lockedFiles.clear();
	}

	public EcoDMSWebSession(Request request) {
		super(request);
		injectDependencies();
	}

	public void setSelectedArchive(String archive) {
		selectedArchive = archive;
	}

	public void setMfaCode(String code) {
		mfaCode = code;
	}

	public String getSelectedArchive() {
		return selectedArchive;
	}

	public static EcoDMSWebSession get() {
		return (EcoDMSWebSession) EcoWebAuthenticationSession.get();
	}

	public boolean isAdmin() {
		return false;
	}

	public boolean isDownloadPasswordAccepted() {
		return downloadPassAccepted;
	}

	public void setDownloadPasswordAccepted(boolean accepted) {
		downloadPassAccepted = accepted;
	}

	private void injectDependencies() {
		new SpringComponentInjector(WebApplication.get()).inject(this);
	}

	@Override
	public void onInvalidate() {

		// Unlocking must run before closeConnection, which nulls user; getConnection would then
		// throw "Username empty" and nothing would be unlocked.
		clearLockedFiles();
		closeConnection();
		super.onInvalidate();
	}

	private void closeConnection() {
		// Borrows a connection only to disconnect it. An error is kept in lastError and the state
		// reset below still runs.
		try (EcoDMSWicketClient client = getConnection()) {
			if (client != null) {
				client.disconnectFromSIMS();
			}
		} catch (Exception e) {
			lastError = e.getMessage();
		}
		userToken = null;
		user = null;
		userRoles.clear();
		tokenSignIn = false;
		downloadPassAccepted = false;
		currentDownloadId = null;
		clientId = null;
	}

	public static String getServer() {
		return wicketApplicationProperties.getServer();
	}

	public static int getPort() {
		return wicketApplicationProperties.getPort();
	}

	public EcoDMSWicketClient getConnection() throws Exception {
		EcoDMSWicketClient client = EcoDMSWicketApplication.get()
				.borrowDMSClient();
		// Example: session id "abc" gives "ecoDMSWeb_abc"; with mfaCode "123456" it becomes
		// "ecoDMSWeb_abc;123456".
		String guuid = "ecoDMSWeb_" + getId();
		if (clientId != null) {
			guuid = clientId;
		}
		if (mfaCode != null) {
			guuid += ";" + mfaCode;
		}
		try {
			String server = wicketApplicationProperties.getServer();
			int port = wicketApplicationProperties.getPort();
			if (user == null) {
				throw new Exception("Username empty");
			}
			// Connection exists?
			if (userToken == null && client.isConnectedToSims()) {
				client.disconnectFromSIMS();
			}

			if (userToken != null) {
				// A rejected token is dropped and the call recurses once, taking the password path
				// because userToken is now null.
				if (!client.connectToSIMSWithToken(server, port, user,
						userToken)) {
					client.close();
					userToken = null;
					return getConnection();
				}
				// Keeps the token the server holds after login, so later calls reuse it.
				userToken = client.getClassifyClient().getAuthToken();
				client.selectSimsArchive(selectedArchive);
				return client;
			}
			// Returns the new token, or null when the login fails.
			userToken = client.connectToSIMS(server, port, user, pass, guuid);
			if (userToken == null) {
				final String error = client.getLastError();
				userToken = null;
				throw new Exception(error);
			}
			// The web-client role is checked only on the password path, not when a token is
			// reused.
			if (!client.getCurrentUserRoles().contains("ecoSIMSWEBCLIENT")) {
				userToken = null;
				throw new Exception("NORIGHTS");
			}
			client.selectSimsArchive(selectedArchive);
			return client;
		} catch (Exception e) {
			// The borrowed client is closed on any failure, so the caller never receives or owns a
			// client after an exception.
			client.close();
			throw e;
		}

	}

	/**
	 * Connects the archive client with server and port only, with no user, so the list is
	 * available before sign-in. Returns null on failure, with lastError set.
	 */
	public List<String> getArchives() {
		try (EcoDMSWicketClient client = EcoDMSWicketApplication.get()
				.borrowDMSClient()) {
			List<String> archives = new ArrayList<>();
			String server = wicketApplicationProperties.getServer();
			int port = wicketApplicationProperties.getPort();
			final EcoArchiveClient clientA = client.getArchiveClient();
			if (!clientA.doConnect(server, port)) {
				lastError = clientA.errorString();
				return null;
			}
			archives.addAll(client.getArchiveList());
			clientA.doDisconnect();
			return archives;
		} catch (Exception e) {
			LOGGER.warn(e.getMessage());
			lastError = e.getMessage();
			return null;
		}

	}

	public void setFolderBuffer(EcoCompBuffer folders) {
		this.folders = folders;
	}

	public EcoCompBuffer getFolderBuffer() {
		return folders;
	}

	@Override
	protected boolean authenticate(String username, String password) {
		user = username;
		pass = password;
		// Username "EXTTOKEN" with a password starting "EXTTOKEN:" takes the whole password as the
		// token and skips the password login.
		if (username.compareTo("EXTTOKEN") == 0
				&& password.startsWith("EXTTOKEN:")) {
			userToken = password;
			tokenSignIn = true;
		} else
			tokenSignIn = false;
		// Success means getConnection returned a client; its full name and roles are copied into
		// the session.
		try (EcoDMSWicketClient client = getConnection()) {
			if (client != null) {
				fullusername = client.getClassifyClient().getFullUserName();
				userRoles.clear();
				userRoles.addAll(client.getCurrentUserRoles());
			}
			return client != null;
		} catch (Exception e) {
			fullusername = "";
			userRoles.clear();
			tokenSignIn = false;
			LOGGER.warn(e.getMessage());
			lastError = e.getMessage();
			return false;
		}
	}

	public String getLastError() {
		return lastError;
	}

	/**
	 * Gives SIGNED_IN or TOKEN_SIGNED_IN, never both; a token sign-in gets only TOKEN_SIGNED_IN.
	 */
	public Roles getRoles() {
		Roles resultRoles = new Roles();
		if (isSignedIn() && !tokenSignIn) {
			resultRoles.add("SIGNED_IN");
		}
		if (tokenSignIn) {
			resultRoles.add("TOKEN_SIGNED_IN");
		}
		return resultRoles;
	}

	@Override
	public void signOut() {
		// Disconnects and clears the user state before the base session signs out.
		closeConnection();
		super.signOut();
	}
}
