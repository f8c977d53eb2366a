/*
 * Named constant contract: a short name plus its type-qualified name.
 */
package motive.java.lang;

public interface Enum {

	String getName();

	String getTypeQualifiedName();

}
