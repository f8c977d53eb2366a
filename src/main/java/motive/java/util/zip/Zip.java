/*
 * Static helpers that read a zip stream into a map of entry name to bytes, write such a map out as
 * a zip stream, and copy entries from one zip stream to another, optionally keeping only names a
 * filter accepts. Reading always closes its input; writing and copying close streams only when the
 * caller's flags ask for it.
 */
package motive.java.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import motive.java.io.FilenameFilter;
import motive.java.io.IO;

public abstract class Zip
{
	public static Map<String, byte[]> readZip(InputStream is)
		throws IOException
	{
		// A null filter accepts every entry.
		return readZip(is, (FilenameFilter)null);
	}
	
	public static Map<String, byte[]> readZip(InputStream is, FilenameFilter filter)
		throws IOException
	{
		// Keyed by entry name, so a later entry with a repeated name replaces the earlier bytes,
		// and the archive's entry order is not kept.
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		ZipInputStream zis = new ZipInputStream(is);
		try {
			ZipEntry e = null;
			while((e = zis.getNextEntry()) != null) {
				
				if( filter == null || filter.accept(e.getName()) ) {
					String name = e.getName();
					byte[] bytes = IO.readBytes(zis, false);
					map.put(name, bytes);				
				}
				
				// Also skips past the unread data of entries the filter rejected.
				zis.closeEntry();
			}
		} finally {
			// Closing the ZipInputStream closes the caller's stream too, even on failure.
			zis.close();
		}
		
		return map;
	}
	
	public static void writeZip( Map<String, byte[]> entries, OutputStream os)
		throws IOException
	{
		// Leaves os open for the caller.
		writeZip(entries, os, false);
	}

	public static void writeZip( Map<String, byte[]> entries, OutputStream os, boolean close)
		throws IOException
	{
		ZipOutputStream zos = new ZipOutputStream(os);
		try {
			// Entries are written in the map's iteration order.
			for( Map.Entry<String, byte[]> entry : entries.entrySet()) {
				ZipEntry e = new ZipEntry(entry.getKey());
				zos.putNextEntry(e);
				zos.write(entry.getValue());
				zos.closeEntry();
			}
			// writes the central directory without closing the underlying stream
			zos.finish();
		} finally {
			// When close is false the central directory is already written by finish, so os stays
			// open and usable.
			if(close) {
				zos.close();
			}
		}
	}

	public static void zipCopy(ZipInputStream zis, ZipOutputStream zos)
		throws IOException
	{
		// Copies every entry and leaves both streams open.
		zipCopy(zis, false, zos, false, null);
	}
	
	public static void zipCopy(ZipInputStream zis, ZipOutputStream zos, FilenameFilter filter)
		throws IOException
	{
		zipCopy(zis, false, zos, false, filter);
	}
	
	public static void zipCopy(ZipInputStream zis, boolean closeInputStream, ZipOutputStream zos, boolean closeOutputStream)
		throws IOException
	{
		zipCopy(zis, closeInputStream, zos, closeOutputStream, null);
	}
	
	public static void zipCopy(ZipInputStream zis, boolean closeInputStream, ZipOutputStream zos, boolean closeOutputStream, FilenameFilter filter)
		throws IOException
	{
		ZipEntry e = null;
		while((e = zis.getNextEntry()) != null) {
			if( filter == null || filter.accept(e.getName()) ) {
				// the entry is recompressed, so its original compressed size no longer applies
				e.setCompressedSize(-1);
				zos.putNextEntry(e);				
				IO.copy(zis, zos);
				zos.closeEntry();
			}
			// Advances past rejected entries as well as copied ones.
			zis.closeEntry();
		}
		
		if(closeInputStream) {
			zis.close();
		}
		
		if(closeOutputStream) {
			zos.close();
		}
	}

}
