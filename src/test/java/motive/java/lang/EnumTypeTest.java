/*
 * Tests interned enum constants declared as interface fields: interning a name again gives the
 * same object, a type lists its constants in intern order and refuses direct edits, and a constant
 * can be found by its type-qualified name, the binary class name plus a dot and the constant name.
 */
package motive.java.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.Test;

public class EnumTypeTest {

	public interface Color extends Enum {
		EnumType TYPE = EnumType.create(Color.class);
		Color RED = (Color) TYPE.intern("RED");
		Color GREEN = (Color) TYPE.intern("GREEN");
	}

	/** Named only as text in the tests, so only the lookup loads it. */
	public interface Size extends Enum {
		EnumType TYPE = EnumType.create(Size.class);
		Size SMALL = (Size) TYPE.intern("SMALL");
	}

	@Test
	public void internsNamesAndLooksThemUpByTypeQualifiedName() {
		// The type part keeps the $ of the nested class's binary name.
		Enum small = EnumType.getEnumByTypeQualifiedName("motive.java.lang.EnumTypeTest$Size.SMALL");
		assertEquals("SMALL", small.getName());
		assertEquals("motive.java.lang.EnumTypeTest$Size.SMALL", small.getTypeQualifiedName());

		assertSame(Color.RED, Color.TYPE.intern("RED"));
		assertSame(Color.GREEN, EnumType.getEnumByTypeQualifiedName(Color.GREEN.getTypeQualifiedName()));
		// The type compares equal to a list of its constants in the order they were interned.
		assertEquals(Arrays.asList(new Object[] { Color.RED, Color.GREEN }), Color.TYPE);
		assertEquals("RED", Color.RED.toString());
		assertEquals(Color.RED, Color.RED);
		assertNotEquals(Color.RED, Color.GREEN);
		// The text "null" gives null rather than an exception.
		assertNull(EnumType.getEnumByTypeQualifiedName("null"));
	}

	@Test
	public void refusesUnknownNamesAndDirectUpdates() {
		// Both an unknown constant of a known type and an unknown type must throw
		// NoSuchElementException.
		String[] unknown = { Color.class.getName() + ".BLUE", "no.such.Type.RED" };
		for (int i = 0; i < unknown.length; i++) {
			try {
				EnumType.getEnumByTypeQualifiedName(unknown[i]);
				fail("found " + unknown[i]);
			}
			catch (NoSuchElementException expected) {
			}
		}
		try {
			Color.TYPE.add(Color.RED);
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
		try {
			Color.TYPE.set(0, Color.GREEN);
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
	}
}
