/*
 * Starts the GUID and Reflection main classes in a child JVM, using the running JVM's java binary
 * and class path, and checks what they print and their exit codes; a third test checks GUID
 * parsing in-process. Each call to run overwrites myExitCode, so an exit-code assertion must come
 * after the run it checks and before the next one.
 */
package motive.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import motive.java.io.IO;

/**
 * The two command-line mains, started in a child JVM as a user starts them.
 */
public class CommandsTest {

	/**
	 * Exit code of the latest child process; each run call replaces it.
	 */
	private int myExitCode;

	private String run(String... args) throws Exception {
		List command = new ArrayList();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.addAll(Arrays.asList(args));
		// Stderr is merged into stdout so one read drains the child, and the output is read before
		// waitFor so a full pipe cannot leave the child blocked.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(IO.readBytes(process.getInputStream()), "UTF-8");
		myExitCode = process.waitFor();
		return output;
	}

	/**
	 * The output is trimmed first so a trailing newline does not make the last split element
	 * empty; \R splits on any line-break form.
	 */
	private static String lastLine(String output) {
		String[] lines = output.trim().split("\\R");
		return lines[lines.length - 1];
	}

	@Test
	public void guidCommandPrintsANewGuidThatReadsBack() throws Exception {
		String text = lastLine(run("motive.java.util.GUID"));
		assertEquals(0, myExitCode);
		// Upper-case hex in groups of 8-4-4-4-12, and printing the parsed value must give the same
		// text back.
		assertTrue(text, text.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
		assertEquals(text, new GUID(text).toString());
	}

	@Test
	public void reflectionCommandCallsAStaticMethod() throws Exception {
		assertEquals("42", lastLine(run("motive.java.util.Reflection",
				"invokeStaticMethod", "java.lang.Integer", "parseInt", "42")));
		assertEquals(0, myExitCode);

		// With no arguments the command prints its usage and exits with 1.
		assertTrue(run("motive.java.util.Reflection").contains("usage: java motive.java.util.Reflection"));
		assertEquals(1, myExitCode);

		String output = run("motive.java.util.Reflection", "invokeStaticMethod", "java.lang.Integer", "noSuchMethod");
		assertTrue(output, output.contains("error: java.lang.NoSuchMethodException: java.lang.Integer.noSuchMethod"));
		assertEquals(1, myExitCode);
	}

	@Test
	public void guidReadsTextAndUrisAndRefusesBadForms() throws Exception {
		GUID guid = new GUID();
		assertNotEquals(guid, new GUID());
		assertEquals(guid, new GUID(guid.toString()));
		URI uri = guid.toURI();
		assertEquals("guid:" + guid, uri.toString());
		assertEquals(guid, new GUID(uri));

		String text = guid.toString();
		// A string one character short, one character long, and one with the first dash moved from
		// index 8 to index 9, all of which the constructor must reject.
		String[] bad = {
			text.substring(1),
			text + "0",
			text.substring(0, 8) + text.charAt(9) + '-' + text.substring(10),
		};
		for (int i = 0; i < bad.length; i++) {
			try {
				new GUID(bad[i]);
				fail("accepted " + bad[i]);
			}
			catch (IllegalArgumentException expected) {
			}
		}
		try {
			// A URI with any scheme other than guid is refused, and the message names the expected
			// scheme.
			new GUID(new URI("uuid:" + text));
			fail("accepted another scheme");
		}
		catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("expected 'guid' scheme"));
		}
	}
}
