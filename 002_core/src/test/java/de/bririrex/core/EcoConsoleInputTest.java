/*
 * Feeds the console through a pipe and checks what EcoConsoleInput returns. It gives null while
 * nothing is typed, the typed line without its newline, and null again once that line is used up.
 */
package de.bririrex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EcoConsoleInputTest {

	@Test
	public void readLineGivesNullWithoutInputAndTheTypedLineOtherwise() throws Exception {
		PipedOutputStream console = new PipedOutputStream();
		// System.in is replaced before the input object is created.
		System.setIn(new PipedInputStream(console));
		EcoConsoleInput input = new EcoConsoleInput();

		assertNull(input.readLine());

		console.write("QUIT\n".getBytes(StandardCharsets.UTF_8));
		console.flush();
		assertEquals("QUIT", input.readLine());
		assertNull(input.readLine());
	}
}
