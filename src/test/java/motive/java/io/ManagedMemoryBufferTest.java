/*
 * Tests a byte buffer that hands out one input or output stream at a time, checking that written
 * content reads back unchanged at several sizes and that opening the other kind of stream while
 * one is open is refused.
 */
package motive.java.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class ManagedMemoryBufferTest {

	private static byte[] bytes(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++)
			b[i] = (byte) i;
		return b;
	}

	@Test
	public void keepsBytesInMemoryThenInAFile() throws Exception {
		ManagedMemoryBuffer buffer = new ManagedMemoryBuffer(16);
		// Sizes sit below, at and above the 16 given to the constructor; each round writes all but
		// the last byte as an array and the last as a single byte, so both write paths run, and
		// each new output replaces the previous content.
		int[] sizes = { 10, 16, 17, 300 };
		for (int i = 0; i < sizes.length; i++) {
			OutputStream out = buffer.openOutputStream();
			out.write(bytes(sizes[i] - 1));
			out.write(sizes[i] - 1);
			out.close();
			assertArrayEquals(bytes(sizes[i]), IO.readBytes(buffer.openInputStream()));
		}
		buffer.clear();
	}

	@Test
	public void oneStreamAtATimeAndEmptyWhenNothingWasWritten() throws Exception {
		ManagedMemoryBuffer buffer = new ManagedMemoryBuffer();
		// A buffer never written to reads as zero bytes, and can be read that way again.
		assertEquals(0, IO.readBytes(buffer.openInputStream()).length);
		assertEquals(0, IO.readBytes(buffer.openInputStream()).length);

		InputStream in = buffer.openInputStream();
		try {
			buffer.openOutputStream();
			fail();
		}
		catch (IllegalStateException expected) {
			assertEquals("Input stream currently open", expected.getMessage());
		}
		in.close();
		OutputStream out = buffer.openOutputStream();
		try {
			buffer.openInputStream();
			fail();
		}
		catch (IllegalStateException expected) {
			assertEquals("Output stream currently open", expected.getMessage());
		}
		out.close();
	}
}
