package de.bririrex.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EcoConsoleInput {

	Future<String> result = null;

	/**
	 * Blocks until a line is read. Returns null if interrupted, cancelled through interrupt, or
	 * the read task fails.
	 */
	public String readLine() {
		// use ExecutorService for custom thread
		ExecutorService ex = Executors.newSingleThreadExecutor();

		String input = null;

		try {
			result = ex.submit(new EcoConsoleInputReadTask());

			try {
				input = result.get();
				// use get on future for thread
			} catch (Exception e) {
				// Either is interrupted or
				// error occured during execution
			}
		} finally {
			ex.shutdownNow();
		}
		return input;
	}

	/**
	 * Cancels only the most recent read. Before any read this does nothing.
	 */
	public void interrupt() {
		if (result != null)
			result.cancel(true);
	}
}
