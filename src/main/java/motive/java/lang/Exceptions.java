package motive.java.lang;

/**
 * Turns any exception into an unchecked one for the caller to throw, as in
 * <code>throw Exceptions.wrap(e)</code>.
 */
public abstract class Exceptions {

	/**
	 * A RuntimeException comes back as it is, so a target's own unchecked exception is rethrown
	 * unchanged; any other exception is wrapped with it as the cause.
	 */
	public static RuntimeException wrap(Exception e) {
		// Returned rather than thrown, so the caller's own throw statement ends the path for the
		// compiler.
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return new RuntimeException(e);
	}
}
