/*
 * Starts the application as a separate JVM with the test's class path, waits for its startup
 * marker in the output, fetches a few pages over real HTTP, then sends QUIT on standard input and
 * expects a shutdown marker and exit code 0. Setup copies the properties with a free port into a
 * temp working directory, together with the login stylesheet the server must serve. A daemon
 * thread moves output lines into a queue so awaitLine can wait with a deadline, and the process is
 * force-stopped in finally whatever happens.
 */
package de.bririrex.ecodms.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the program as its own process in a scratch working directory, as the start command does,
 * and stops it from the console.
 */
public class EcoDMSBootstrapTest {

	/**
	 * One minute for each waiting step; the whole test allows twice that.
	 */
	private static final long TIMEOUT = 60000;

	@Test(timeout = 2 * TIMEOUT)
	public void startServeAndQuit() throws Exception {
		Path dir = Files.createTempDirectory(Paths.get("target"), "bootstrap");
		Path resources = Files.createDirectories(dir.resolve("src/main/resources"));
		int port;
		// Binding port 0 and closing the socket yields a port that was free a moment ago, which
		// the child process binds later.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String settings = new String(Files.readAllBytes(Paths.get("src/main/resources/ecodmsweb.properties")), StandardCharsets.ISO_8859_1);
		// Only the serverPort line is replaced, because multiline mode anchors ^ and $ at each
		// line; the other settings stay, read and written as ISO-8859-1, the usual encoding of
		// properties files.
		Files.write(resources.resolve("ecodmsweb.properties"), settings.replaceAll("(?m)^serverPort=.*$", "serverPort=" + port).getBytes(StandardCharsets.ISO_8859_1));
		Files.createDirectories(dir.resolve("WebContent/static/css"));
		Files.copy(Paths.get("WebContent/static/css/login.css"), dir.resolve("WebContent/static/css/login.css"));

		// The child runs EcoDMSBootstrap with java.lang opened to unnamed modules and its own
		// store directory through ecodms.stub.store. It starts in the scratch directory so
		// relative paths resolve there, and stderr is merged so markers from either stream are
		// seen.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens=java.base/java.lang=ALL-UNNAMED", "-Decodms.stub.store=" + dir.resolve("store").toAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), EcoDMSBootstrap.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		// Reading on a separate thread keeps the child from blocking on a full output pipe, and
		// lets the test wait with a timeout; being a daemon, it cannot keep the JVM alive.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		try (Writer console = new OutputStreamWriter(process.getOutputStream())) {
			awaitLine(lines, "###ECODMSWEBSTARTUPCOMP###");
			// Commands are read line by line, and the writer buffers, so each command needs its
			// newline and a flush.
			console.write("GC\n");
			console.flush();

			String login = fetch(port, "/");
			assertTrue(login.contains("name=\"eco-user\""));
			assertTrue(login.contains("Hauptarchiv") && login.contains("Testarchiv"));
			assertTrue(fetch(port, "/static/css/login.css").contains(".ecodms-login"));
			assertTrue(fetch(port, "/static_webcomponents/mdc/dist/material-components-web.js").contains("mdc"));

			console.write("QUIT\n");
			console.flush();
			awaitLine(lines, "###ECODMSWEBSHUTDOWNCOMP###");
			assertTrue(process.waitFor(TIMEOUT, TimeUnit.MILLISECONDS));
			assertEquals(0, process.exitValue());
		} finally {
			// This runs even after a clean QUIT, so the child is stopped when an earlier assertion
			// failed.
			process.destroyForcibly();
		}
	}

	private static void awaitLine(BlockingQueue<String> lines, String marker) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		// Each poll waits only for the time left until the deadline, at least 1 ms; null from poll
		// means the deadline passed without the marker.
		for (String line; (line = lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			if (line.contains(marker)) {
				return;
			}
		}
		throw new AssertionError("no " + marker + " within " + TIMEOUT + " ms");
	}

	private static String fetch(int port, String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		// The path is the assertion message, so a failed fetch names its URL.
		assertEquals(path, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the scanner return the whole stream as one token.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
