/*
 * Checks that EGL_Log.Log writes each entry both to standard output and to egl/egl_log.txt. A
 * plain entry follows a " : \t" separator. A two-line entry gives one line per part, each with the
 * given prefix. System.out is swapped for a buffer and restored in finally.
 */
package org.brilador;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class EGL_LogTest {

	@Test
	public void logWritesFileAndConsoleLineByLine() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		try {
			EGL_Log.Log("plain entry 7311");
			EGL_Log.Log("first 7311\nsecond 7311", "\t>");
		} finally {
			System.setOut(out);
		}
		assertTrue(console.toString(), console.toString().contains(" : \tplain entry 7311"));

		// The log file can hold lines from earlier runs, so the test searches with anyMatch and
		// indexOf rather than fixed positions, and then requires the second part on the very next
		// line.
		List<String> lines = Files.readAllLines(Paths.get("egl", "egl_log.txt"));
		assertTrue(lines.stream().anyMatch(l -> l.endsWith(" : \tplain entry 7311")));
		int first = lines.indexOf("\t>first 7311");
		assertTrue(lines.toString(), first >= 0);
		assertEquals("\t>second 7311", lines.get(first + 1));
	}
}
