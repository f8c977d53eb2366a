/*
 * Runs reflective field access, construction and method calls, rethrowing failures through wrap.
 * For InvocationTargetException it unwraps to what the target itself threw, so callers see the
 * constructor's or method's own failure rather than the reflection wrapper. Shared empty arrays
 * serve the no-argument paths.
 */
package motive.java.lang.reflect;

import static motive.java.lang.Exceptions.wrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Reflect {

	private static Class[] EMPTY_ARG_TYPES = new Class[0];

	private static Object[] EMPTY_ARGS = new Object[0];

	public static Object getValue(Field field, Object obj) {
		try {
			return field.get(obj);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static void setValue(Field field, Object obj, Object value) {
		try {
			field.set(obj, value);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Object newInstance(Constructor con, Object[] args) {
		try {
			return con.newInstance(args);
		}
		catch (InvocationTargetException e) {
			// Exceptions from the target go through wrap, and anything else is rethrown as an
			// Error unchanged.
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw wrap((Exception) cause);
			}
			throw (Error) cause;
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Object invoke(Method method, Object obj, Object[] args) {
		try {
			return method.invoke(obj, args);
		}
		catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw wrap((Exception) cause);
			}
			throw (Error) cause;
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Object newInstance(String className) {
		return newInstance(Classes.forName(className));
	}

	public static Object newInstance(Class clazz) {
		// Needs a public no-argument constructor, because getConstructor sees only public ones.
		return newInstance(Classes.getConstructor(clazz, EMPTY_ARG_TYPES), EMPTY_ARGS);
	}

	public static Object invokeStaticNoArg(String className, String methodName) {
		return invokeStaticNoArg(Classes.forName(className), methodName);
	}

	public static Object invokeStaticNoArg(Class clazz, String methodName) {
		// Passes a null target, so the method must be static; an instance method makes invoke
		// throw NullPointerException, which is wrapped.
		return invoke(
				Classes.getMethod(clazz, methodName, EMPTY_ARG_TYPES), null, EMPTY_ARGS
			);
	}
}
