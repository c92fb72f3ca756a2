/*
 * Polls the console once per call and gives up at once when the reader reports nothing ready.
 */
package de.bririrex.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Reads one line from the console. With no input waiting it returns null at once, so the caller's
 * polling loop stays free to notice a shutdown.
 */
public class EcoConsoleInputReadTask implements Callable<String> {

	/**
	 * Shared by all tasks, so characters read ahead by one call stay available to the next.
	 * System.in is taken once at class initialisation, so a later System.setIn does not reach it.
	 */
	private static final BufferedReader READER = new BufferedReader(new InputStreamReader(System.in));

	@Override
	public String call() throws IOException {
		if (!READER.ready()) {
			return null;
		}
		return READER.readLine();
	}
}
