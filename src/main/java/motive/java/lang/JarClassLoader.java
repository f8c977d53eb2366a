package motive.java.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import motive.java.io.IO;

/**
 * Class loader that defines classes and serves resources from the jar contents
 * added through <code>JarClassLoader#addJar(JarInputStream)</code>, falling back
 * to the default lookup for anything not added.
 */
public class JarClassLoader extends ClassLoader {

	/**
	 * Keys are entry paths with "/" replaced by ".", e.g. "a/B.class" becomes "a.B.class".
	 */
	private final Map myNameToBytes = new HashMap();

	public JarClassLoader(ClassLoader parent) {
		super(parent);
	}

	public JarClassLoader() {
	}

	public synchronized void addJar(JarInputStream jarInputStream)
	throws IOException {
		JarEntry jarEntry;
		// Each entry's bytes are read from the stream right after getNextJarEntry positions it
		// there.
		while (null != (jarEntry = jarInputStream.getNextJarEntry())) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				IO.copy(jarInputStream, baos);
				byte[] bytes = baos.toByteArray();
				String name = jarEntry.getName().replace('/', '.');
				synchronized (myNameToBytes) {
					// The first jar added wins; later duplicates of a name are ignored.
					if (null == myNameToBytes.get(name)) {
						myNameToBytes.put(name, bytes);
					}
				}
			}
			finally {
				jarInputStream.closeEntry();
				IO.close(baos);
			}
		}
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		byte[] bytes;
		synchronized (myNameToBytes) {
			// Matches the key form used by addJar, since class names already use dots.
			bytes = (byte[]) myNameToBytes.get(name + ".class");
		}
		if (bytes == null) {
			return super.findClass(name);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}

	public InputStream getResourceAsStream(String name) {
		byte[] bytes;
		synchronized (myNameToBytes) {
			// Looked up in the key form used by addJar, so "a/b.txt" finds the entry stored as
			// "a.b.txt".
			bytes = (byte[]) myNameToBytes.get(name.replace('/', '.'));
		}
		if (bytes == null) {
			return super.getResourceAsStream(name);
		}
		return new ByteArrayInputStream(bytes);
	}

}
