package motive.java.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Methods that generically wrap a Collection to detect if an updating 
 * operation is attempted upon it.
 *
 */

public final class CollectionUpdateDetection {
	
	private CollectionUpdateDetection() {
	}

	/**
	 * This is a InvocationHandler which detects the cases which are 
	 * modifying the data of what could normally be assumed to be a
	 * <i>read-only</i> Collection.
	 */
	private static class UpdateListenerHandler implements InvocationHandler {

		private Object         _target;
		private UpdateListener _updateListener;

		/**
		 * Creates an UpdateListenerHandler.
		 * @param target the Object which has its methods called after 
		 * having the <code>UpdateListener.beforeUpdate()</code> 
		 * detection method executed
		 * @param updateListener the UpdateListener to notify of the
		 * update attempt
		 */
		public UpdateListenerHandler(Object target,
		                             UpdateListener updateListener) {
			_target = target;
			_updateListener = updateListener;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, 
		 * java.lang.reflect.Method, java.lang.Object[])
		 */
		public Object invoke(Object proxy,Method method,Object[] args) 
			throws Throwable {
			try {
				// Called for every interface method, including reads such as size or get, not only
				// for updates; the listener itself has to tell them apart.
				_updateListener.beforeUpdate(proxy,method,args);
				// afterUpdate is skipped when the target throws.
				Object rv = method.invoke(_target,args);
				_updateListener.afterUpdate(proxy,method,args);
				return rv;
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so callers see the target's own exception.
				throw e.getTargetException();
			}
		}
	}
	
	/**
	 * Creates a proxy object of the type given, which is wrapping 
	 * <code>target</code>, and calls <code>beforeUpdate()</code> or
	 * <code>afterUpdate()</code> before or after calling a method which 
	 * might modify the <code>target</code>.
	 * @param interfaze the interface the return <i>proxy</i> is referenced 
	 * by
	 * @param target the Object which is wrapped around
	 * @param updateListener the listener which things are run through
	 */
	private static Object newUpdateListenerProxy(Class interfaze, 
			                                     Object target,
			                                     UpdateListener updateListener) {
		// Checked up front so a type mismatch fails here with a clear message rather than at the
		// first call.
		if (!interfaze.isAssignableFrom(target.getClass())) 
			throw new RuntimeException(target.getClass ().getName() +
			                           " doesn't implement " +
			                           interfaze.getName());
		// Uses the interface's class loader; for java.util interfaces this is the bootstrap
		// loader, passed as null.
		return Proxy.newProxyInstance(interfaze.getClassLoader(), 
			new Class[] { interfaze },
			new UpdateListenerHandler(target,updateListener));
	}
	private static UpdateListener getUpdateListener(Object updateListenerProxy) {
		// Only valid for proxies built by newUpdateListenerProxy; any other handler causes a
		// ClassCastException.
		UpdateListenerHandler handler = (UpdateListenerHandler)
			Proxy.getInvocationHandler(updateListenerProxy);
		return handler._updateListener;
	}

	/**
	 * This class wraps an existing Iterator and runs it through an 
	 * <b>UpdateListener</b>.
	 */
	private static class IteratorDetection
		extends IteratorProxy {

		protected Iterator _updateListenerProxy;

		public IteratorDetection(Iterator orig,UpdateListener listener) {
			super(orig);
			// Reads go straight to orig through the superclass; only remove passes through the
			// listener proxy.
			_updateListenerProxy = (Iterator)newUpdateListenerProxy(
				Iterator.class,orig,listener);
		}
	
		// Overrides Iterator
		public void remove() {
			_updateListenerProxy.remove();
		}
	}
	
	/**
	 * This class wraps an existing Collection and runs it through an 
	 * <b>UpdateListener</b>.
	 */
	private static class CollectionDetection
		extends CollectionProxy {
		
		protected Collection _updateListenerProxy;

		public CollectionDetection(Collection orig,UpdateListener listener) {
			super(orig);
			// The same orig backs both paths, so updates made through the proxy are visible to
			// plain reads.
			_updateListenerProxy = (Collection)newUpdateListenerProxy(
				Collection.class,orig,listener);	
		}

		// Overrides Collection
		public boolean add(Object o) {
			return _updateListenerProxy.add(o);
		}
		public boolean addAll(Collection c){
			return _updateListenerProxy.addAll(c);
		}
		public void clear() {
			_updateListenerProxy.clear();
		}
		public Iterator iterator() {
			// Iteration itself is not reported; only remove on the returned iterator is.
			return new IteratorDetection(super.iterator(),
			                             getUpdateListener(_updateListenerProxy));
		}
		public boolean remove(Object o) {
			return _updateListenerProxy.remove(o);
		}
		public boolean removeAll(Collection c) {
			return _updateListenerProxy.removeAll(c);
		}
		public boolean retainAll(Collection c) {
			return _updateListenerProxy.retainAll(c);
		}
	}
	

	/**
	 * This class wraps an existing Set and runs it through an 
	 * <b>UpdateListener</b>.  Useful in wrapping the entrySet of a Map.
	 */
	private static class SetDetection
		extends CollectionDetection
		implements Set {

		public SetDetection(Set orig,UpdateListener listener) {
			super(orig,listener);
		}
	}

	/**
	 * This class wraps an existing Map.Entry and runs it through an 
	 * <b>UpdateListener</b>.
	 */
	private static class EntryDetection
		extends MapProxy.EntryProxy {

		private Map.Entry _updateListenerProxy;

		public EntryDetection(Map.Entry orig,UpdateListener listener) {
			super(orig);
			_updateListenerProxy = 
				(Map.Entry)newUpdateListenerProxy(Map.Entry.class,orig,listener);
		}
		
		// Overrides Map.Entry
		public Object setValue(Object value) {
			return _updateListenerProxy.setValue(value);
		}
	}

	/**
	 * This class wraps an existing Iterator (usually for a Collection of 
	 * Entries in a Map) and runs it through an <b>UpdateListener</b>.
	 */
	private static class EntryIteratorDetection
		extends IteratorDetection {

		public EntryIteratorDetection(Iterator orig,UpdateListener listener) {
			super(orig,listener);
		}

		public Object next() {
			// Each next call wraps the entry anew, so setValue on an entry is reported too.
			return new EntryDetection((Map.Entry)super.next(),
			                          getUpdateListener(_updateListenerProxy));
		}
	}

	/**
	 * This class wraps an existing Set (usually for the entrySet()) and runs
	 * it through an <b>UpdateListener</b>.
	 */
	private static class EntrySetDetection
		extends SetDetection {
		
		public EntrySetDetection(Set orig,UpdateListener listener) {
			super(orig,listener);
		}

		// Overrides SetDetection
		public Iterator iterator() {
			// Wraps the plain iterator, so a remove is reported once.
			return new EntryIteratorDetection(getTargetCollection().iterator(),
			                                  getUpdateListener(_updateListenerProxy));
		}

		/**
		 * Replaces the elements in place, so a caller-supplied array handed back by toArray(a)
		 * holds wrapped entries afterwards. The null that toArray(a) puts after the last entry
		 * ends the loop.
		 */
		private void wrapEntries(Object[] entries) {
			for (int i = 0; i<entries.length && entries[i] != null; i++) {
				entries[i] = new EntryDetection((Map.Entry)entries[i],
				                                getUpdateListener(_updateListenerProxy));
			}
		}
		public Object[] toArray() {
			Object[] rv = super.toArray();
			wrapEntries(rv);
			return rv;
		}
		public Object[] toArray(Object[] a) {
			Object[] rv = super.toArray(a);
			wrapEntries(rv);
			return rv;
		}
	}
	
	/**
	 * This class wraps an existing Map and runs it through an 
	 * <b>UpdateListener</b>.
	 */
	private static class MapDetection
		extends MapProxy {

		private Map _updateListenerProxy;

		public MapDetection(Map orig,UpdateListener listener) {
			super(orig);
			_updateListenerProxy = (Map)newUpdateListenerProxy(Map.class,orig,listener);
		}

		/**
		 * get and containsKey are not overridden and bypass the listener; only mutators and view
		 * methods route through it.
		 */
		public Object remove(Object key) {
			return _updateListenerProxy.remove(key);
		}

		public void putAll(Map t) {
			_updateListenerProxy.putAll(t);
		}

		public void clear() {
			_updateListenerProxy.clear();
		}

		public Set entrySet() {
			// The views are wrapped on every call, so changes made through entrySet, keySet or
			// values are reported as well.
			return new EntrySetDetection(super.entrySet(),
			                             getUpdateListener(_updateListenerProxy));
		}

		public Object put(Object key,Object value) {
			return _updateListenerProxy.put(key,value);
		}

		public Set keySet() {
			return new SetDetection(super.keySet(),
			                        getUpdateListener(_updateListenerProxy));
		}

		public Collection values() {
			return new CollectionDetection(super.values(),
			                               getUpdateListener(_updateListenerProxy));
		}
	
	}
	
/******************************************************************************
 *
 * public methods
 *
 *****************************************************************************/

	/**
	 * Creates an Iterator which is wrapping 
	 * <code>orig</code>, which notifies the <code>listener</code> 
	 * before it is modified
	 * @param orig the original Iterator
	 * @param listener the listener for its methods
	 */
	public static Iterator iterator(Iterator orig,UpdateListener listener) {
		return new IteratorDetection(orig,listener);
	}

	/**
	 * Creates a Collection which is wrapping 
	 * <code>orig</code>, which notifies the <code>listener</code> 
	 * before it is modified
	 * @param orig the original Collection
	 * @param listener the listener for its methods
	 */
	public static Collection collection(Collection orig,
			                            UpdateListener listener) {
		return new CollectionDetection(orig,listener);
	}
	/**
	 * Creates a Set which is wrapping 
	 * <code>orig</code>, which notifies the <code>listener</code> 
	 * before it is modified
	 * @param orig the original Set
	 * @param listener the listener for its methods
	 */
	public static Set set(Set orig,UpdateListener listener) {
		return new SetDetection(orig,listener);
	}

	/**
	 * Creates a Map which is wrapping 
	 * <code>orig</code>, which notifies the <code>listener</code> 
	 * before it is modified
	 * @param orig the original Map
	 * @param listener the listener for its methods
	 */
	public static Map map(Map orig,UpdateListener listener) {
		return new MapDetection(orig,listener);
	}
}
