/*
 * Opens readers and writers that decode or encode UTF-8 over streams, files, file names and URLs,
 * and encodes strings to UTF-8 bytes. Each file, name and URL overload opens a raw stream and
 * hands it to the stream overload, and the buffered variants wrap those results. The caller owns
 * the returned reader or writer, and closing it also closes the stream opened here.
 * UnsupportedEncodingException is checked, so the catch blocks rethrow it through wrap and callers
 * need not declare it.
 */
package motive.java.io;

import static motive.java.lang.Exceptions.wrap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;

public class UTF8 {

    /**
     * Charset name given to the String-taking constructors; if the platform did not support it,
     * every method here would throw through wrap.
     */
    private static final String UTF8 = "UTF-8";

    public static Reader getReader(InputStream inputStream) {
        try {
            return new InputStreamReader (inputStream, UTF8);
        }
        catch (UnsupportedEncodingException e) {
            throw wrap(e);
        }
    }

    public static Reader getReader(File file) throws FileNotFoundException {
        // If the file cannot be opened, FileNotFoundException propagates before any reader exists;
        // otherwise this stream is closed only when the returned reader is closed.
        InputStream in = new FileInputStream (file);
        return getReader(in);
    }

    public static Reader getReader(String filename) throws FileNotFoundException {
        InputStream in = new FileInputStream (filename);
        return getReader(in);
    }

    public static Reader getReader(URL url) throws IOException {
        InputStream in = url.openStream();
        return getReader(in);
    }

    public static BufferedReader getBufferedReader(File file)
    throws FileNotFoundException {
        return new BufferedReader (getReader(file));
    }

    public static BufferedReader getBufferedReader(String filename)
    throws FileNotFoundException {
        return new BufferedReader (getReader(filename));
    }

    public static BufferedReader getBufferedReader(URL url) throws IOException {
        return new BufferedReader (getReader(url));
    }

    public static Writer getWriter(OutputStream outputStream) {
        try {
            return new OutputStreamWriter(outputStream, UTF8);
        }
        catch (UnsupportedEncodingException e) {
            throw wrap(e);
        }
    }

	public static Writer getWriter(File file) throws IOException {
		// FileOutputStream creates a missing file and truncates an existing one, so earlier
		// contents are lost.
		OutputStream out = new FileOutputStream(file);
		return getWriter(out);
	}
	
	public static Writer getWriter(String filename) throws IOException {
		OutputStream out = new FileOutputStream(filename);
		return getWriter(out);
	}
	
	public static BufferedWriter getBufferedWriter(File file) throws IOException {
		return new BufferedWriter(getWriter(file));
	}
	
	public static BufferedWriter getBufferedWriter(String filename) throws IOException {
		return new BufferedWriter(getWriter(filename));
	}
	
    public static byte[] getBytes (String s) {
        try {
            // A null string throws NullPointerException here; "é" yields two bytes.
            return s.getBytes(UTF8);
        }
        catch (UnsupportedEncodingException e) {
            throw wrap(e);
        }
    }
}
