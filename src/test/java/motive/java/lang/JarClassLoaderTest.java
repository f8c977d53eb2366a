/*
 * Tests a class loader fed jars as streams: each jar is built in memory with one data entry and
 * the class file of Hello, and the loader must serve resources and define classes from them.
 */
package motive.java.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.Supplier;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

import motive.java.io.IO;

public class JarClassLoaderTest {

	/** Uses only JDK classes, so a loader without a parent can define it from a jar. */
	public static class Hello implements Supplier {
		public Object get() {
			return "hello from the jar";
		}
	}

	private static final String HELLO = Hello.class.getName();

	private static JarInputStream jar(String dataName, String data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(bytes);
		out.putNextEntry(new ZipEntry(dataName));
		out.write(data.getBytes("UTF-8"));
		// The entry path is the binary name with dots turned to slashes, keeping the $ of the
		// nested class.
		out.putNextEntry(new ZipEntry(HELLO.replace('.', '/') + ".class"));
		out.write(IO.readBytes(Hello.class.getResourceAsStream("JarClassLoaderTest$Hello.class")));
		out.close();
		return new JarInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void loadsClassesAndResourcesFromAddedJars() throws Exception {
		// A null parent delegates only to the bootstrap classes, so Hello must come from the added
		// jars.
		JarClassLoader loader = new JarClassLoader(null);
		loader.addJar(jar("demo/data.txt", "first"));
		// Both jars hold demo/data.txt; the read below expects the first jar added to win.
		loader.addJar(jar("demo/data.txt", "second"));

		assertEquals("first", new String(IO.readBytes(loader.getResourceAsStream("demo/data.txt")), "UTF-8"));
		assertNull(loader.getResourceAsStream("demo/missing.txt"));

		Class hello = loader.loadClass(HELLO);
		// This loader defined the class, yet the cast to Supplier works because that interface
		// comes from the shared bootstrap classes.
		assertSame(loader, hello.getClassLoader());
		assertEquals("hello from the jar", ((Supplier) hello.getConstructor().newInstance()).get());
		try {
			loader.loadClass("demo.Missing");
			fail();
		}
		catch (ClassNotFoundException expected) {
		}
	}
}
