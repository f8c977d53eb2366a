/*
 * Forwards every Iterator call to a target iterator. The target is fetched through
 * getTargetIterator, which builds one lazily with createTargetIterator if none was passed in. The
 * base createTargetIterator throws, so a null target needs a subclass that overrides it.
 */
package motive.java.util;

import java.util.Iterator;

public class IteratorProxy implements Iterator {
	private Iterator myTarget;

	public IteratorProxy(Iterator target) {
		myTarget = target;
	}
	
	
	/**
	 * Final, so each forwarding method, and any subclass, goes through the same lazy creation.
	 */
	public final Iterator getTargetIterator() {
		if (myTarget == null) {
			myTarget = createTargetIterator();
		}
		return myTarget;
	}
	
	protected Iterator createTargetIterator() {
		throw new UnsupportedOperationException();
	}

	public boolean hasNext() {
		return getTargetIterator().hasNext();
	}

	public Object next() {
		return getTargetIterator().next();
	}

	public void remove() {
		getTargetIterator().remove();
	}

}
