/*
 * Static helpers for class lookup. They map primitive types to their names and wrapper classes,
 * build array classes, and resolve classes, fields, methods and constructors, rethrowing failures
 * through wrap. The three maps are filled once in the static initializer and then replaced by
 * unmodifiable views, so any later put throws UnsupportedOperationException. Both forName methods
 * check primitive names first, because Class.forName does not resolve names such as "int" or
 * "void".
 */
package motive.java.lang.reflect;

import static motive.java.lang.Exceptions.wrap;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class Classes {

	/**
	 * Example: "int" maps to int.class; "void" is here too.
	 */
	private static Map _primitiveNameToClass = new HashMap();
	private static Map _primitiveToWrapper = new HashMap();
	private static Map _wrapperToPrimitive = new HashMap();

	static {
		addPrimitive(Boolean.TYPE, Boolean.class);
		addPrimitive(Byte.TYPE, Byte.class);
		addPrimitive(Character.TYPE, Character.class);
		addPrimitive(Double.TYPE, Double.class);
		addPrimitive(Float.TYPE, Float.class);
		addPrimitive(Integer.TYPE, Integer.class);
		addPrimitive(Long.TYPE, Long.class);
		addPrimitive(Short.TYPE, Short.class);
		// void goes only into the name map, with no wrapper entry, so getWrapper(void.class)
		// returns null.
		_primitiveNameToClass.put(Void.TYPE.getName(), Void.TYPE);
		// Must run after every addPrimitive call, because the views reject further puts.
		_primitiveNameToClass = Collections.unmodifiableMap(_primitiveNameToClass);
		_primitiveToWrapper = Collections.unmodifiableMap(_primitiveToWrapper);
		_wrapperToPrimitive = Collections.unmodifiableMap(_wrapperToPrimitive);
	}

	private static void addPrimitive(Class primitive, Class wrapper) {
		_primitiveNameToClass.put(primitive.getName(), primitive);
		_primitiveToWrapper.put(primitive, wrapper);
		_wrapperToPrimitive.put(wrapper, primitive);
	}

	/**
	 * @return the primitive class (or void) for the class name, or null
	 */
	public static Class getPrimitive(String className) {
		return (Class) _primitiveNameToClass.get(className);
	}

	public static Class getClass(Object object) {
		return (null == object) ? null : object.getClass();
	}

	/**
	 * @return the wrapper for the primitive class.
	 *  eg Boolean.class for boolean.class,
	 *  Integer.class for int.class,
	 *  null for void.class
	 */
	public static Class getWrapper(Class primitive) {
		return (Class) _primitiveToWrapper.get(primitive);
	}

	/**
	 * @return the primitive class for the wrapper.
	 *  eg boolean.class for Boolean.class,
	 *  int.class for Integer.class,
	 *  null for null and Object.class
	 */
	public static Class getPrimitive(Class wrapper) {
		return (Class) _wrapperToPrimitive.get(wrapper);
	}

	public static Set getWrappers() {
		// Read-only view of the eight wrapper classes.
		return _wrapperToPrimitive.keySet();
	}

	public static Set getPrimitives() {
		return _primitiveToWrapper.keySet();
	}

	public static Class forArray(Class componentType) {
		return forArray(componentType, 1);
	}

	public static Class forArray(Class componentType, int numDimensions) {
		// Builds an array with all dimensions zero and takes its class. Example:
		// forArray(String.class, 2) creates new String[0][0] and returns String[][].class. Zero
		// dimensions throws IllegalArgumentException, and a negative count throws
		// NegativeArraySizeException.
		int[] dimensions = new int[numDimensions];
		return Array.newInstance(componentType, dimensions).getClass();
	}

	public static Class forName(String name) {
		try {
			Class clazz = getPrimitive(name);
			if (clazz != null) {
				return clazz;
			}
			return Class.forName(name);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Class forName(
		String name,
		boolean initialize,
		ClassLoader loader
	) {
		try {
			Class clazz = getPrimitive(name);
			if (clazz != null) {
				return clazz;
			}
			// A null loader means the bootstrap loader, per Class.forName.
			return Class.forName(name, initialize, loader);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Field getField(Class clazz, String name) {
		try {
			// Finds only public fields, including inherited ones.
			return clazz.getField(name);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Method getMethod(Class clazz, String name, Class[] types) {
		try {
			return clazz.getMethod(name, types);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Constructor getConstructor(Class clazz, Class[] types) {
		try {
			return clazz.getConstructor(types);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	/**
	 * Finds fields of any access, but only those declared on this class.
	 */
	public static Field getDeclaredField(Class clazz, String name) {
		try {
			return clazz.getDeclaredField(name);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Method getDeclaredMethod(Class clazz, String name, Class[] types) {
		try {
			return clazz.getDeclaredMethod(name, types);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}

	public static Constructor getDeclaredConstructor(Class clazz, Class[] types) {
		try {
			return clazz.getDeclaredConstructor(types);
		}
		catch (Exception e) {
			throw wrap(e);
		}
	}
	
}
