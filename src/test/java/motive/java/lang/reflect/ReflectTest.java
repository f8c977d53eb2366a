/*
 * Tests class lookup, primitive and wrapper mapping, array classes, reflective construction and
 * calls, how exceptions from reflective calls come back, and serializing a Method. Target supplies
 * a method throwing its own unchecked exception, one throwing a checked one, a failing constructor
 * and a private method.
 */
package motive.java.lang.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;

public class ReflectTest {

	public static class Target {
		/**
		 * One fixed instance, so the test can check that the very same exception object is
		 * rethrown.
		 */
		public static final IllegalStateException OWN = new IllegalStateException("own");

		public Target() {
		}

		public Target(String failWith) throws IOException {
			throw new IOException(failWith);
		}

		public void fail() {
			throw OWN;
		}

		public void failChecked() throws IOException {
			throw new IOException("checked");
		}

		private int twice(int n, long[] unused) {
			return 2 * n;
		}
	}

	@Test
	public void classLookupAndReflectiveCalls() {
		// forName accepts primitive names as well as class names.
		assertSame(int.class, Classes.forName("int"));
		assertSame(String.class, Classes.forName("java.lang.String"));
		assertSame(Integer.class, Classes.getWrapper(int.class));
		assertSame(boolean.class, Classes.getPrimitive(Boolean.class));
		assertSame(void.class, Classes.getPrimitive("void"));
		// void has no wrapper, and Object has no primitive.
		assertNull(Classes.getWrapper(void.class));
		assertNull(Classes.getPrimitive(Object.class));
		// Eight wrappers, one for each primitive type other than void.
		assertEquals(8, Classes.getWrappers().size());
		// The number is the dimension count: 2 gives int[][], and without it the array has one
		// dimension.
		assertSame(int[][].class, Classes.forArray(int.class, 2));
		assertSame(String[].class, Classes.forArray(String.class));

		assertTrue(Reflect.newInstance("java.util.ArrayList") instanceof ArrayList);
		Method size = Classes.getMethod(ArrayList.class, "size", new Class[0]);
		// A null argument array stands for no arguments.
		assertEquals(Integer.valueOf(0), Reflect.invoke(size, new ArrayList(), null));
	}

	@Test
	public void targetExceptionsComeBackUnchecked() {
		try {
			Reflect.invoke(Classes.getMethod(Target.class, "fail", new Class[0]), new Target(), null);
			fail();
		}
		catch (IllegalStateException expected) {
			// An unchecked exception from the target is rethrown as it is, not wrapped.
			assertSame(Target.OWN, expected);
		}
		try {
			Reflect.invoke(Classes.getMethod(Target.class, "failChecked", new Class[0]), new Target(), null);
			fail();
		}
		catch (RuntimeException expected) {
			// A checked exception arrives as the cause of a RuntimeException.
			assertEquals("checked", expected.getCause().getMessage());
		}
		try {
			Reflect.newInstance(Classes.getConstructor(Target.class, new Class[] { String.class }),
					new Object[] { "in constructor" });
			fail();
		}
		catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof IOException);
		}
		try {
			Classes.forName("no.such.Type");
			fail();
		}
		catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof ClassNotFoundException);
		}
		try {
			// getMethod finds only public methods, so the private twice yields a wrapped
			// NoSuchMethodException.
			Classes.getMethod(Target.class, "twice", new Class[] { int.class, long[].class });
			fail("a private method is not public");
		}
		catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof NoSuchMethodException);
		}
	}

	@Test
	public void serializableMethodReadsBackTheSameMethod() throws Exception {
		// getDeclaredMethod reaches the private method, whose primitive and array parameters test
		// that parameter types survive the round trip.
		Method twice = Target.class.getDeclaredMethod("twice", int.class, long[].class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new SerializableMethod(twice));
		out.close();

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(twice, ((SerializableMethod) in.readObject()).getMethod());
	}
}
