/*
 * Holds a Method, which cannot be serialized, and writes it as its declaring class, name and
 * parameter type names. On read it rebuilds the Method by looking up the declared method again.
 */
package motive.java.lang.reflect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;

public final class SerializableMethod
implements Serializable {

	private static final long serialVersionUID = 7582279473820523376L;

	/**
	 * Transient, so default serialization skips it; writeObject writes its identity explicitly.
	 */
	private transient Method _method;


	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// A null method throws NullPointerException while writing.
		Class declaringClass = _method.getDeclaringClass();
		String methodName = _method.getName();
		Class[] paramTypes = _method.getParameterTypes();
		String[] paramTypeNames = new String[paramTypes.length];
		for (int i = 0; i < paramTypeNames.length; i++) {
			// Names instead of Class objects, e.g. "int", which Classes.forName resolves on read.
			paramTypeNames[i] = paramTypes[i].getName();
		}

		out.writeObject(declaringClass);
		out.writeObject(methodName);
		out.writeObject(paramTypeNames);
	}


	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// Must read in the same order writeObject wrote.
		Class declaringClass = (Class)in.readObject();
		String methodName = (String)in.readObject();
		String[] paramTypeNames = (String[])in.readObject();

		Class[] paramTypes = new Class[paramTypeNames.length];
		for (int i = 0; i < paramTypes.length; i++) {
			paramTypes[i] = Classes.forName(paramTypeNames[i]);
		}

		// Looked up on the declaring class, where the method is declared, so non-public and
		// inherited methods both resolve.
		_method = Classes.getDeclaredMethod(declaringClass, methodName, paramTypes);
	}


	public SerializableMethod() {
	}

	public SerializableMethod(Method method) {
		_method = method;
	}
	
	public Method getMethod() {
		return _method;
	}
	
	public void setMethod(Method method) {
		_method = method;
	}

}
