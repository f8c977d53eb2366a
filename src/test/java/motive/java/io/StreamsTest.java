/*
 * Tests stream classes: input and output streams over a ByteBuffer, an input stream that
 * concatenates others, an output stream that writes to several targets, and a thread that copies
 * one stream to another.
 */
package motive.java.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class StreamsTest {

	/** Remembers whether it was closed. */
	static class Target extends ByteArrayOutputStream {
		boolean myClosed;

		public void close() {
			myClosed = true;
		}
	}

	/**
	 * Fails every write, to see how the multi-target stream handles one bad target.
	 */
	static class Broken extends OutputStream {
		public void write(int b) throws IOException {
			throw new IOException("broken");
		}
	}

	@Test
	public void byteBufferStreamsWriteAndReadBack() throws Exception {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		OutputStream out = new ByteBufferOutputStream(buffer);
		// Writes 2, 3, 4 from offset 1, then -1, which as a byte is 0xFF, leaving four bytes
		// before the flip.
		out.write(new byte[] { 1, 2, 3, 4, 5 }, 1, 3);
		out.write(-1);
		buffer.flip();

		InputStream in = new ByteBufferInputStream(buffer);
		assertEquals(4, in.available());
		assertEquals(2, in.read());
		// Marks after the first byte; the read of up to 8 gets the remaining 3 (3, 4, 255), and
		// reset returns to the mark so the next read gives 3 again.
		in.mark(0);
		byte[] b = new byte[8];
		assertEquals(3, in.read(b, 0, 8));
		assertEquals(255, b[2] & 0xff);
		in.reset();
		assertEquals(3, in.read());
		// An empty buffer gives -1, end of stream, rather than 0.
		assertEquals(-1, new ByteBufferInputStream(ByteBuffer.allocate(0)).read(b, 0, 8));

		out.close();
		// After close, writes fail with IOException.
		try {
			out.write(1);
			fail();
		}
		catch (IOException expected) {
		}
	}

	@Test
	public void byteBufferInputStreamEdges() throws Exception {
		ByteBufferInputStream in = new ByteBufferInputStream(ByteBuffer.wrap(new byte[] { 1, 2, 3 }));
		assertEquals(0, in.read(new byte[4], 0, 0));
		// A negative skip skips nothing, and a huge one stops at the two bytes left.
		assertEquals(0, in.skip(-5));
		assertEquals(1, in.skip(1));
		assertEquals(2, in.skip(Long.MAX_VALUE));
		assertEquals(0, in.available());
		assertEquals(-1, in.read());
		in.close();
		try {
			in.read();
			fail();
		}
		catch (IOException expected) {
		}
	}

	@Test
	public void compositeAndMultiStreams() throws Exception {
		InputStream in = new CompositeInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }),
				new ByteArrayInputStream(new byte[] { 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, IO.readBytes(in));

		Target first = new Target();
		Target second = new Target();
		MultiOutputStream out = new MultiOutputStream();
		out.addTarget(first);
		out.addTarget(new Broken());
		out.addTarget(second);
		try {
			// The broken target in the middle does not stop the write: both good targets still get
			// the bytes, and the failure is still thrown.
			out.write(new byte[] { 7, 8 }, 0, 2);
			fail("the broken target's failure was lost");
		}
		catch (IOException expected) {
		}
		out.close();
		assertArrayEquals(new byte[] { 7, 8 }, first.toByteArray());
		assertArrayEquals(new byte[] { 7, 8 }, second.toByteArray());
		assertTrue(first.myClosed && second.myClosed);
	}

	@Test
	public void streamCopyThreadCopiesAndClosesTheOutputWhenAsked() throws Exception {
		// Only the last byte is non-zero, so a copy that lost the tail would differ.
		byte[] data = new byte[5000];
		data[4999] = 9;
		Target closed = new Target();
		Target open = new Target();
		Thread one = new StreamCopyThread(new ByteArrayInputStream(data), closed);
		Thread two = new StreamCopyThread(new ByteArrayInputStream(data), open, false);
		one.start();
		two.start();
		// Each join waits at most 60 seconds.
		one.join(60000);
		two.join(60000);
		assertArrayEquals(data, closed.toByteArray());
		assertArrayEquals(data, open.toByteArray());
		assertTrue(closed.myClosed);
		assertFalse(open.myClosed);
	}
}
