/*
 * Tests the IO and UTF8 helpers: copying between streams, readers, files, URLs and byte buffers,
 * reading whole inputs with optional closing, quiet closing, properties and class-path resources,
 * and UTF-8 encoding. Inputs are built in memory or in a temporary folder, and the URL copies go
 * to an in-memory handler and to a local HTTP server.
 */
package motive.java.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.util.MissingResourceException;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOTest {

	@Rule
	public TemporaryFolder myFolder = new TemporaryFolder();

	/** Counts its closes, and fails them when asked to. */
	static class Tracked extends FilterInputStream {
		int myCloses;
		boolean myFailClose;

		Tracked(byte[] bytes) {
			super(new ByteArrayInputStream(bytes));
		}

		public void close() throws IOException {
			// Counted before the failure check, so a close that throws still shows in the count.
			myCloses++;
			if (myFailClose)
				throw new IOException("cannot close");
		}
	}

	@Test
	public void copiesBetweenStreamsReadersUrlsAndBuffers() throws Exception {
		byte[] data = "123456789".getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(9, IO.copy(new ByteArrayInputStream(data), out));
		assertArrayEquals(data, out.toByteArray());

		StringWriter writer = new StringWriter();
		assertEquals(5, IO.copy(new StringReader("hello"), writer));
		assertEquals("hello", writer.toString());
		assertEquals("hello", IO.readString(new StringReader("hello")));
		// 0xCBF43926 is the expected CRC-32 of the nine ASCII digits; getting it again from the
		// file below shows the copy reached disk intact.
		assertEquals(0xCBF43926L, IO.crc32(new ByteArrayInputStream(data)));

		File file = myFolder.newFile("data.bin");
		OutputStream fileOut = new FileOutputStream(file);
		// The two true flags go with the input and the output stream; the CRC over the file
		// afterwards confirms all nine bytes were written.
		IO.copy(new ByteArrayInputStream(data), true, fileOut, true);
		assertEquals(0xCBF43926L, IO.crc32(file));
		// Sixteen bytes of room for nine, so the copy's result is the real count and not the
		// buffer size; flip then makes those nine the readable range for the next copy.
		ByteBuffer buffer = ByteBuffer.allocate(16);
		assertEquals(9, IO.copy(file.toURI().toURL(), buffer));
		buffer.flip();

		final ByteArrayOutputStream posted = new ByteArrayOutputStream();
		// A URL with its own handler whose connect does nothing and whose output stream is the
		// posted buffer, so a copy to it can be checked without a network.
		URL url = new URL(null, "memory:posted", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					public void connect() {
					}

					public OutputStream getOutputStream() {
						return posted;
					}
				};
			}
		});
		assertEquals(9, IO.copy(buffer, url));
		assertArrayEquals(data, posted.toByteArray());

		// Port 0 lets the system pick a free port, read back through getAddress. The handler
		// drains the request body and answers 204 with -1, meaning no response body.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				IO.copy(exchange.getRequestBody(), received);
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			assertEquals(9, IO.copy(new ByteArrayInputStream(data),
					new URL("http://localhost:" + server.getAddress().getPort() + "/upload")));
		}
		finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
		assertArrayEquals(data, received.toByteArray());
	}

	@Test
	public void readBytesClosesOnlyWhenAskedAndCloseIsQuiet() throws Exception {
		Tracked in = new Tracked(new byte[] { 1, 2 });
		// With false the stream is read fully but left open, so the close count stays 0.
		assertArrayEquals(new byte[] { 1, 2 }, IO.readBytes(in, false));
		assertEquals(0, in.myCloses);
		IO.readBytes(in);
		assertEquals(1, in.myCloses);

		// The wrapper absorbs close, leaving the count at 1.
		IO.unCloseableInputStream(in).close();
		assertEquals(1, in.myCloses);
		IO.close((InputStream) null);
		in.myFailClose = true;
		// The IOException from close is swallowed, yet the count shows close was called.
		IO.close(in);
		assertEquals(2, in.myCloses);

		Reader reader = IO.unCloseableReader(new StringReader("still open"));
		reader.close();
		assertEquals("still open", IO.readString(reader));
	}

	@Test
	public void propertiesAndResources() throws Exception {
		Properties props = new Properties();
		props.setProperty("answer", "42");
		File file = new File(myFolder.getRoot(), "settings.properties");
		IO.storeProperties(props, file, "test");
		// Storing to a file and loading it back gives equal properties.
		assertEquals(props, IO.loadProperties(file));

		assertEquals("Hello, {0}!", IO.loadPropertiesAsResource("motive/java/text/messages.properties").getProperty("greeting"));
		IO.loadResourceAsStream("motive/java/text/messages.properties").close();
		try {
			IO.loadPropertiesAsResource("no/such.properties");
			fail();
		}
		catch (MissingResourceException expected) {
			// The path of the missing resource is reported through the exception's class-name
			// field.
			assertEquals("no/such.properties", expected.getClassName());
		}
		try {
			IO.loadResourceAsStream("no/such.properties");
			fail();
		}
		catch (MissingResourceException expected) {
		}
	}

	@Test
	public void utf8ReadersAndWriters() throws Exception {
		String text = "h\u00e9llo \u20ac";
		assertArrayEquals(new byte[] { (byte) 0xE2, (byte) 0x82, (byte) 0xAC }, UTF8.getBytes("\u20ac"));

		File file = myFolder.newFile("text.txt");
		Writer writer = UTF8.getBufferedWriter(file.getPath());
		writer.write(text);
		writer.close();
		// The text is 1 + 2 + 3 + 1 + 3 = 10 bytes in UTF-8, since é takes two bytes and € three.
		assertEquals(10, file.length());
		assertEquals(text, IO.readString(UTF8.getReader(file)));
		// readLine returns the whole text because it holds no line break.
		assertEquals(text, UTF8.getBufferedReader(file.toURI().toURL()).readLine());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer = UTF8.getWriter(out);
		writer.write(text);
		writer.close();
		assertEquals(text, IO.readString(UTF8.getReader(new ByteArrayInputStream(out.toByteArray()))));
	}
}
