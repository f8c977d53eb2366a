package motive.java.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * A Collection that forwards all non-overridden calls to an underlying target object.
 */
public class CollectionProxy implements Collection {

	private Collection myTargetCollection;

	public CollectionProxy(Collection target) {
		// A null target is allowed here and is filled in lazily by getTargetCollection.
		myTargetCollection = target;
	}
	/**
	 * @return true if the internal target is not null.  False is returned if the 
	 * target has not yet been initialized.
	 */
	public boolean isTargetDefined() {
		return myTargetCollection != null;
	}
	
	public boolean equals(Object o) {
		// Unwraps another proxy so that two proxies over equal collections compare equal in either
		// direction.
		if (o instanceof CollectionProxy)
			o = ((CollectionProxy)o).getTargetCollection();
		return getTargetCollection().equals(o);
	}

	public int hashCode() {
		return getTargetCollection().hashCode();
	}
	
	public String toString() {
		return getTargetCollection().toString();
	}
	
	/**
	 * @return the target collection to be used by this CollectionProxy.  If the target is null
	 * then createTargetCollection is used to create it.
	 */	
	public final Collection getTargetCollection() { 
		// The target is created lazily on first use. This is not synchronized, so concurrent first
		// calls may each create one.
		if (myTargetCollection == null) {
			myTargetCollection = createTargetCollection();
		} 
		return myTargetCollection; 
	}
	
	protected void setTargetCollection(Collection target) {
		assert target != null;
		myTargetCollection = target;
	}
	
	// Collection methods implemented by sending to the target collection.
	public boolean add(Object o) {
		return getTargetCollection().add(o);
	}

	public boolean addAll(Collection c) {
		return getTargetCollection().addAll(c);
	}

	public void clear() {
		getTargetCollection().clear();
	}

	public boolean contains(Object o) {
		return getTargetCollection().contains(o);
	}

	public boolean containsAll(Collection c) {
		return getTargetCollection().containsAll(c);
	}

	public boolean isEmpty() {
		return getTargetCollection().isEmpty();
	}

	public Iterator iterator() {
		return getTargetCollection().iterator();
	}

	public boolean remove(Object o) {
		return getTargetCollection().remove(o);
	}

	public boolean removeAll(Collection c) {
		return getTargetCollection().removeAll(c);
	}

	public boolean retainAll(Collection c) {
		return getTargetCollection().retainAll(c);
	}

	public int size() {
		return getTargetCollection().size();
	}

	public Object[] toArray() {
		return getTargetCollection().toArray();
	}

	public Object[] toArray(Object[] a) {
		return getTargetCollection().toArray(a);
	}

	/**
	 * @return a Collection to be used as a target within the CollectionProxy.  This
	 * implementation will thrown an UnsupportedOperationException.  
	 */
	protected Collection createTargetCollection() {
		// A subclass that can start without a target must override this method, or the first
		// access throws.
		throw new UnsupportedOperationException();
	}
	

}
