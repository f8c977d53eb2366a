/*
 * Drives Reflection's property access and by-name method calls against plain classes and against
 * Point proxies whose state lives in a map through MapInvocationHandler. Box is built so results
 * show which path was taken: count is both a public field and a getter with different values,
 * readOnly has only a getter, and describe is overloaded. The tests also cover lookup failures and
 * their exception types and messages.
 */
package motive.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ReflectionTest {

	/**
	 * size and count are public fields, label exists only through its getter and setter, and
	 * getCount returns a value different from the count field.
	 */
	public static class Box {
		public int size = 3;
		public String count = "field";
		private String myLabel;

		public String getLabel() { return myLabel; }
		public void setLabel(String label) { myLabel = label; }
		public String getCount() { return "getter"; }
		public String getReadOnly() { return "ro"; }
		public String describe(String prefix) { return prefix + myLabel; }
		public String describe(Integer number) { return "#" + number; }
	}

	public static class Base {
		public String greet() { return "hello"; }
	}

	public static class Derived extends Base {
	}

	/**
	 * setX/getX and setName/getName are accessor pairs for the proxy, while move is not an
	 * accessor.
	 */
	public interface Point {
		Object getX();
		void setX(Object x);
		Object getName();
		void setName(Object name);
		void move();
	}

	@Test
	public void propertiesThroughFieldsAccessorsAndMapBackedProxies() throws Exception {
		Box box = new Box();
		assertEquals(Integer.valueOf(3), Reflection.getObject(box, "size"));
		Reflection.setObject(box, "label", "red");
		assertEquals("red", Reflection.getObject(box, "label"));
		assertEquals(String.class, Reflection.getPropertyDescriptor(Box.class, "label").getPropertyType());
		assertEquals(Box.class.getMethod("getLabel"), Reflection.getPropertyReader(Box.class, "label"));
		assertEquals(Box.class.getMethod("setLabel", String.class), Reflection.getPropertyWriter(Box.class, "label"));

		Map map = new HashMap();
		Point point = (Point) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Point.class }, new MapInvocationHandler(map));
		point.setX(Integer.valueOf(7));
		assertEquals(Integer.valueOf(7), point.getX());
		assertEquals(Integer.valueOf(7), map.get("x"));
		// setObject and getObject reach the proxy through its accessors, so the value also appears
		// in the backing map.
		Reflection.setObject(point, "name", "p");
		assertEquals("p", Reflection.getObject(point, "name"));
		assertEquals("p", map.get("name"));

		assertEquals("x", Reflection.toPropertyName("setX"));
		assertEquals("x", Reflection.toPropertyName("getX"));
		assertEquals("fooBar", Reflection.toPropertyName("setFooBar"));
		// A name that starts with two capitals keeps its case, so getURL gives URL, while
		// setFooBar gives fooBar; a bare set with no suffix is returned unchanged.
		assertEquals("URL", Reflection.toPropertyName("getURL"));
		assertEquals("set", Reflection.toPropertyName("set"));
	}

	@Test
	public void callsByNamePickTheOverloadThatFits() throws Exception {
		Box box = new Box();
		box.setLabel("blue");
		// The overload is chosen by the runtime type of each argument: the String "a " goes to
		// describe(String), giving "a blue", and the Integer 4 goes to describe(Integer), giving
		// "#4".
		assertEquals("a blue", Reflection.invoke(box, "describe", Arrays.asList(new Object[] { "a " })));
		assertEquals("#4", Reflection.invoke(box, "describe", Arrays.asList(new Object[] { Integer.valueOf(4) })));
		assertEquals(Integer.valueOf(42),
				Reflection.invokeStaticMethod(Integer.class, "parseInt", Collections.singletonList("42")));
		// A null argument list means no arguments, and a public method that Derived inherits from
		// Base is still found.
		assertEquals("hello", Reflection.invoke(new Derived(), "greet", null));
		try {
			Reflection.invoke(box, "describe", Arrays.asList(new Object[] { Boolean.TRUE }));
			fail("no overload takes a Boolean");
		}
		catch (NoSuchMethodException expected) {
			// The exception message is the class name, a dot, and the method name.
			assertEquals(Box.class.getName() + ".describe", expected.getMessage());
		}
	}

	@Test
	public void fieldsWinUnknownPropertiesAreRefused() throws Exception {
		Box box = new Box();
		// When a public field and a getter share a name, the field is read, giving "field" rather
		// than "getter".
		assertEquals("field", Reflection.getObject(box, "count"));
		assertTrue(Reflection.isReadableProperty(Box.class, "readOnly"));
		assertFalse(Reflection.isWritableProperty(Box.class, "readOnly"));
		assertTrue(Reflection.isWritableProperty(Box.class, "size"));
		assertNull(Reflection.findPropertyDescriptor(Box.class, "missing"));
		try {
			Reflection.getObject(box, "missing");
			fail();
		}
		catch (NoSuchMethodException expected) {
		}
		try {
			Reflection.setObject(box, "readOnly", "x");
			fail();
		}
		catch (NoSuchMethodException expected) {
		}
		try {
			Reflection.getPropertyDescriptor(Box.class, "missing");
			fail();
		}
		catch (NoSuchElementException expected) {
		}
		try {
			Reflection.getPropertyWriter(Box.class, "readOnly");
			fail();
		}
		catch (NoSuchMethodException expected) {
			// The message names the setter that was looked for.
			assertEquals(Box.class.getName() + ".setReadOnly", expected.getMessage());
		}
	}

	@Test
	public void mapBackedProxiesAnswerObjectMethodsAndRefuseOthers() {
		Map map = new HashMap();
		map.put("x", "1");
		Point point = (Point) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Point.class }, new MapInvocationHandler(map));
		assertEquals(point, point);
		assertNotEquals(point, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Point.class }, new MapInvocationHandler(map)));
		// Two proxies over the same map are unequal, so equals compares identity, and toString
		// gives the map's own text.
		assertEquals("{x=1}", point.toString());
		try {
			// Methods that are not accessors or Object methods throw
			// UnsupportedOperationException.
			point.move();
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
	}
}
