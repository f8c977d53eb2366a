package motive.java.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class XMLTest {

	@Test
	public void encodesAndDecodesText() {
		String text = "<a href=\"x\">Tom & Jerry's\ttab\u0001</a>";
		String xml = XML.encode(text);
		assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry's&#x09;tab&#x01;&lt;/a&gt;", xml);
		assertEquals(text, XML.decode(xml));
		String plain = "nothing to do";
		assertSame(plain, XML.encode(plain));
		assertSame(plain, XML.decode(plain));
	}

	@Test
	public void decodesCharacterReferencesOnce() {
		assertEquals("A A A z", XML.decode("&#65; &#065; &#x41; &#x7a;"));
		assertEquals("&lt;", XML.decode("&amp;lt;"));
	}

	@Test(timeout = 60000)
	public void keepsAnAmpersandWithNoSemicolonWhenAssertionsAreOff() throws Exception {
		// XML is loaded again with its assertions off, as a program runs it by default.
		ClassLoader loader = new URLClassLoader(new URL[] { XML.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		loader.setClassAssertionStatus(XML.class.getName(), false);
		Method decode = loader.loadClass(XML.class.getName()).getMethod("decode", new Class[] { String.class });
		assertEquals("AT&T", decode.invoke(null, new Object[] { "AT&T" }));
		assertEquals("x < AT&", decode.invoke(null, new Object[] { "x &lt; AT&" }));
	}
}
