/*
 * Builds enum-like constants at runtime as dynamic proxies of a given interface and records them
 * in one synchronized registry shared by every EnumType. Keys are the class name, a dot and the
 * constant name. intern returns the registered constant or creates, registers and appends a new
 * one, so the list holds constants interned through this instance. add and set refuse changes.
 * getEnumByTypeQualifiedName loads the named class on a miss, since loading runs its static
 * initialization, which may intern constants, and then retries.
 */
package motive.java.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * An enum-like type.
 */
public class EnumType extends ArrayList {

	/**
	 * Example: class x.Color with name "RED" is stored under "x.Color.RED".
	 */
	private static Map ourEnumByTypeQualifiedName 
		= Collections.synchronizedMap(new HashMap());

	public static EnumType create(Class type) {
		return new EnumType(type);
	}

	private Class myEnumType;

	/**
	 * Blocked so the list grows only through intern, which calls super.add directly.
	 */
	public boolean add(Object o) {
		throw new UnsupportedOperationException("use intern instead");
	}

	public Object set(int index, Object element) {
		throw new UnsupportedOperationException("cannot update EnumType");
	}

	public static Enum getEnumByTypeQualifiedName(String typeQualifiedName) {
		Enum anEnum = null;
		// The literal string "null" yields a null result instead of a lookup.
		if (!typeQualifiedName.equals("null")) {
			anEnum = (Enum) ourEnumByTypeQualifiedName.get(typeQualifiedName);
			if (anEnum == null) {
				getClassFromTypeQualifiedName(typeQualifiedName);
				anEnum = (Enum) ourEnumByTypeQualifiedName.get(typeQualifiedName);
			}
			if (anEnum == null) {
				throw new NoSuchElementException(
						"no such enum [typeQualifiedName='" + typeQualifiedName + "']"
					);
			}
		}
		return anEnum;
	}

	public static String getTypeQualifiedName(Class clazz, String name) {
		return clazz.getName() + "." + name;
	}

	public static Class getClassFromTypeQualifiedName(String typeQualifiedName) {
		try {
			// Example: "x.Color.RED" loads "x.Color". A name with no dot gives -1, and substring
			// throws StringIndexOutOfBoundsException, which this catch does not handle.
			int dot = typeQualifiedName.lastIndexOf('.');
			return Class.forName(typeQualifiedName.substring(0, dot));
		}
		catch (ClassNotFoundException ok) {
			return null;
		}
	}

	private EnumType(Class type) {
		myEnumType = type;
	}

	public Enum intern(String name) {
		Enum anEnum = get(name);
		if (null == anEnum) {
			EnumHandler handler = new EnumHandler(myEnumType, name);
			// The proxy implements only myEnumType, so that type must be an interface extending
			// Enum, or the cast below fails.
			Class[] types = new Class[] { myEnumType };
			anEnum = (Enum) Proxy.newProxyInstance(
					getClass().getClassLoader(), types, handler
				);
			// Registered under the qualified name, so other EnumType instances for the same class
			// and the static lookup find it.
			ourEnumByTypeQualifiedName.put(anEnum.getTypeQualifiedName(), anEnum);
			super.add(anEnum);
		}
		return anEnum;
	}

	public Enum get(String name) {
		if (name == null) {
			throw new NullPointerException();
		}
		String key = getTypeQualifiedName(myEnumType, name);
		return (Enum) ourEnumByTypeQualifiedName.get(key);
	}

	/**
	 * Receives every proxy call and reflectively runs its own method of the same name, so only
	 * getName, getTypeQualifiedName and the Object methods work; a method declared only on the
	 * proxied interface fails inside invoke.
	 */
	public static class EnumHandler implements Enum, InvocationHandler {

		private Enum myProxy;
		private String myTypeQualifiedName;
		private String myName;

		private EnumHandler(Class enumType, String name) {
			myTypeQualifiedName = EnumType.getTypeQualifiedName(enumType, name);
			myName = name.intern();
		}

		public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable {
			try {
				// The proxy is captured on its first call, which is at latest the equals call
				// itself, so equals always compares against the real proxy.
				if (myProxy == null) {
					myProxy = (Enum) proxy;
				}
				return method.invoke(this, args);
			}
			catch (InvocationTargetException e) {
				// Unwrapped so callers see the method's own exception, not the reflection wrapper.
				throw e.getTargetException();
			}
		}

		/**
		 * @return the type qualifed name. may not be null. may not be ""
		 * may not contain illegal symbols or withspace.
		 * <p>
		 * e.g.
		 * <li>com.acme.actn.AaBbCc
		 * <li>java.math.ROUND_CEILING
		 */
		public String getTypeQualifiedName() {
			return myTypeQualifiedName;
		}

		/**
		 * @return the locally unique name. may not be null. may not be ""
		 * may not contain illegal symbols or withspace.
		 * <p>
		 * e.g.
		 * <li>AaBbCc
		 * <li>ROUND_CEILING
		 */
		public String getName() {
			return myName;
		}

		public String toString() {
			return myName;
		}

		public int hashCode() {
			return myTypeQualifiedName.hashCode();
		}

		public boolean equals(Object obj) {
			// Equality is identity with the proxy; hashCode comes from the qualified name, which
			// matches because intern creates one proxy per key.
			return myProxy == obj;
		}
	}
}
