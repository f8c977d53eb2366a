/*
 * Exercises bean reflection: finding getters and setters by naming rule, following dotted property
 * paths, reading and writing values, and pairing each getter with its setter. Person supplies one
 * property of each kind plus accessors that must be left out, and Ambiguous gives a property with
 * two getters.
 */
package motive.java.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class BeansTest {

	public static class Person {
		private String myName;
		private Person myFriend;
		private boolean myActive;

		public String getName() { return myName; }
		public void setName(String name) { myName = name; }
		public Person getFriend() { return myFriend; }
		public void setFriend(Person friend) { myFriend = friend; }
		public boolean isActive() { return myActive; }
		public void setActive(boolean active) { myActive = active; }
		/**
		 * Returns an array, and like the static getSpecies it is absent from the property set
		 * checked below, which holds only name, friend and active.
		 */
		public String[] getTags() { return new String[0]; }
		public static String getSpecies() { return "human"; }
	}

	/**
	 * With both getOn and isOn present, setOn has no single inverse getter, so getSimpleInverse
	 * gives null.
	 */
	public static class Ambiguous {
		public boolean getOn() { return true; }
		public boolean isOn() { return true; }
		public void setOn(boolean on) { }
	}

	@Test
	public void readsAndWritesPropertiesAndDottedPaths() throws Exception {
		Person ann = new Person();
		Person bob = new Person();
		// Sets the name through a Method, so the dotted read below must walk from ann to her
		// friend and then to the name.
		Beans.setValue(Person.class.getMethod("setName", String.class), bob, "Bob");
		ann.setFriend(bob);

		assertEquals("Bob", Beans.getValue("friend.name", ann));
		assertEquals(String.class, Beans.getBeanPropertyType(Person.class, "friend.name"));
		assertEquals(new HashSet(Arrays.asList("name", "friend", "active")), Beans.getGetters(Person.class).keySet());
		assertEquals(Beans.getGetters(Person.class).keySet(), Beans.getSetters(Person.class).keySet());
		// A primitive boolean getter comes back boxed, here Boolean.FALSE for a field never set.
		assertEquals(Boolean.FALSE, Beans.getValue((Method) Beans.getGetters(Person.class).get("active"), ann));
	}

	@Test
	public void simpleAccessorRulesAndInverses() throws Exception {
		Method getName = Person.class.getMethod("getName");
		Method setName = Person.class.getMethod("setName", String.class);
		Method isActive = Person.class.getMethod("isActive");
		Method setActive = Person.class.getMethod("setActive", boolean.class);

		assertTrue(Beans.isSimpleGetter(getName));
		assertFalse(Beans.isSimpleGetter(Person.class.getMethod("getTags")));
		assertFalse(Beans.isSimpleGetter(Person.class.getMethod("getSpecies")));
		assertFalse(Beans.isSimpleSetter(getName));
		// The "is" prefix is dropped just like "get", giving "active".
		assertEquals("active", Beans.getBeanPropertyName(isActive));
		assertEquals(boolean.class, Beans.getBeanPropertyType(setActive));

		assertEquals(setName, Beans.getSimpleInverse(getName));
		assertEquals(getName, Beans.getSimpleInverse(setName));
		// A boolean setter's inverse may be an "is" getter.
		assertEquals(isActive, Beans.getSimpleInverse(setActive));
		assertNull(Beans.getSimpleInverse(Ambiguous.class.getMethod("setOn", boolean.class)));
	}

	@Test
	public void aNullOnThePathGivesNullAndAFailingCallIsUnchecked() throws Exception {
		// The friend is null, so the path stops and gives null instead of failing.
		assertNull(Beans.getValue("friend.name", new Person()));
		assertNull(Beans.getGetter(Person.class, "nothing"));
		try {
			// An argument of the wrong type surfaces as IllegalArgumentException, which is
			// unchecked.
			Beans.setValue(Person.class.getMethod("setName", String.class), new Person(), Integer.valueOf(1));
			throw new AssertionError("set a String property to an Integer");
		}
		catch (IllegalArgumentException expected) {
		}
	}
}
