/*
 * Round-trips a text entry and a binary entry in a subdirectory through Zip.writeZip and
 * Zip.readZip on in-memory streams. The TEXT filter, which accepts only names ending in .txt, is
 * then used both when reading and when copying one zip stream to another, and the copied archive
 * is read back to check its names and bytes.
 */
package motive.java.util.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import motive.java.io.FilenameFilter;

public class ZipTest {

	private static final FilenameFilter TEXT = new FilenameFilter() {
		public boolean accept(String name) {
			return name.endsWith(".txt");
		}
	};

	@Test
	public void writesReadsAndCopiesZips() throws Exception {
		// TreeMap keeps the keys sorted, so the key-set text is stable.
		Map entries = new TreeMap();
		entries.put("a.txt", "alpha".getBytes("UTF-8"));
		entries.put("dir/b.bin", new byte[] { 0, 1, 2 });
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		Zip.writeZip(entries, zip);

		Map read = Zip.readZip(new ByteArrayInputStream(zip.toByteArray()));
		assertEquals(entries.keySet(), read.keySet());
		assertArrayEquals(new byte[] { 0, 1, 2 }, (byte[]) read.get("dir/b.bin"));
		assertEquals("[a.txt]", Zip.readZip(new ByteArrayInputStream(zip.toByteArray()), TEXT).keySet().toString());

		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(copy);
		Zip.zipCopy(new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())), zos, TEXT);
		// The archive is closed before its bytes are read back so the copied zip is complete.
		zos.close();
		read = Zip.readZip(new ByteArrayInputStream(copy.toByteArray()));
		assertEquals("[a.txt]", read.keySet().toString());
		assertArrayEquals("alpha".getBytes("UTF-8"), (byte[]) read.get("a.txt"));
	}
}
