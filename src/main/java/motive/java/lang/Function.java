/*
 * Contract for a named callable with a declared return type, invoked with zero to six positional
 * arguments or a list.
 */
package motive.java.lang;

import java.util.List;

public interface Function {
	
	String getName();

	Class getReturnType();
	
	Object apply0();
	
	Object apply1(Object a);
	
	Object apply2(Object a, Object b);
	
	Object apply3(Object a, Object b, Object c);
	
	Object apply4(Object a, Object b, Object c, Object d);
	
	Object apply5(Object a, Object b, Object c, Object d, Object e);
	
	Object apply6(Object a, Object b, Object c, Object d, Object e, Object f);
	
	Object applyN(List args);
	
}
