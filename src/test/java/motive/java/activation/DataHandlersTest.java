/*
 * Checks that data handlers built from streams report a content type and a name, and can be copied
 * out more than once.
 */
package motive.java.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.activation.DataHandler;

import org.junit.Test;

public class DataHandlersTest {

	@Test
	public void dataHandlerFromAStreamGuessesTheTypeAndCopiesBack() throws Exception {
		byte[] data = "a note that is longer than sixteen bytes".getBytes("UTF-8");
		// The content is longer than the 16 passed first, and the null type leaves the type to the
		// file name.
		DataHandler handler = DataHandlers.createDataHandler(16, "notes.txt", null, new ByteArrayInputStream(data));
		assertEquals("text/plain", handler.getContentType());
		assertEquals("notes.txt", handler.getName());
		// Copying twice shows the content can still be read after one full copy.
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataHandlers.copyDataHandler(handler, out);
			assertArrayEquals(data, out.toByteArray());
		}

		// A given type wins over the one the ".gif" name would give, and getMimeType falls back to
		// application/octet-stream for an unknown extension.
		handler = DataHandlers.createDataHandler("picture.gif", "application/x-given", new ByteArrayInputStream(data));
		assertEquals("application/x-given", handler.getContentType());
		assertEquals("image/gif", DataHandlers.getMimeType("picture.gif"));
		assertEquals("application/octet-stream", DataHandlers.getMimeType("unknown.zz9"));
	}
}
