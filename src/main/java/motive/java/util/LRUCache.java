package motive.java.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * implements a LRUCache using O(1) reads and write when key already exists or cache is not full. This one directly
 * holds Entries which hold the values.
 * 
 * The MRU queue is managed by a doubly linked list threaded through the entries; the hashtable is initialized to
 * capacity * 133% to account for load factor.
 */

public final class LRUCache extends AbstractMap {
  /**
   * Node of the recency list; _next points toward the LRU end and _previous toward the MRU end.
   */
  private static class Entry {
    private Entry _next, _previous; // linked list

    private Object _key, _value;
  }

  /**
   * Unlinks e and updates _MRU/_LRU; e must be in the list. A lone entry empties the list.
   */
  private void removeEntry(Entry e) {
    if (_MRU == e) {
      if (_LRU == e) {
        _LRU = null;

        _MRU = null;
      } else {
        _MRU = e._next;

        e._next = null;
      }
    } else if (_LRU == e) {
      _LRU = e._previous;

      e._previous = null;
    } else {
      e._previous._next = e._next;

      e._next._previous = e._previous;

      e._next = null;

      e._previous = null;
    }
  }

  /**
   * Links e in front of _MRU; e's own links must already be null, which removeEntry guarantees.
   */
  private void addAtHead(Entry e) { // pre: e is not in list
    if (_MRU == null) {
      _LRU = e;

      _MRU = e;
    } else {
      e._next = _MRU;

      _MRU._previous = e;

      _MRU = e;
    }
  }

  private void moveToHead(Entry e) {
    removeEntry(e);
    addAtHead(e);
  }

  private Map _keyToEntry;

  private Entry _MRU, _LRU;

  private int _capacity;

  public LRUCache(int initialCapacity) {
    assert (initialCapacity >= 0);

    _capacity = initialCapacity;

    clear();
  }

  public int getCapacity() {
    return _capacity;
  }

  public void setCapacity(int newCapacity) {
    assert (newCapacity >= 0);

    _capacity = newCapacity;

    // Shrinking the capacity evicts the oldest entries at once.
    removeLRU(); // may have to remove entries to match new capacity

  }

  /**
   * Evicts from the LRU end until size fits capacity; with capacity 0 every new entry is evicted
   * right after insertion.
   */
  private void removeLRU() {
    while (_keyToEntry.size() > _capacity) {
      Entry oldLRU = _LRU;

      // A key missing from the map means the list and map have drifted apart, so this fails loudly
      // instead of looping.
      if (_keyToEntry.remove(oldLRU._key) == null) {
        throw new RuntimeException("linked list and hashmap are inconsistent");
      }

      removeEntry(oldLRU);
    }
  }

  public Object put(Object key, Object value) {
    Entry e = (Entry) _keyToEntry.get(key);

    Object oldValue = null;

    if (e == null) {
      e = new Entry();

      e._key = key;

      e._value = value;

      _keyToEntry.put(key, e);

      addAtHead(e);

      // Evicts only after the new entry is at the head, so the entry just added is never the one
      // removed unless capacity is 0.
      removeLRU();
    } else {
      oldValue = e._value;

      e._value = value;

      moveToHead(e);
    }

    return oldValue;
  }

  /**
   * Unlike a plain Map, a hit here counts as a use and moves the entry to the MRU end.
   */
  public boolean containsKey(Object key) {
    Entry e = (Entry) _keyToEntry.get(key);

    if (e == null) {
      return false;
    }

    moveToHead(e);

    return true; // return this way to guarantee moveToHead(e) is done
  }

  public Object get(Object key) {
    Entry e = (Entry) _keyToEntry.get(key);

    if (e == null) {
      return null;
    }

    moveToHead(e);

    return e._value; // return this way to guarantee moveToHead(e) is done
  }

  public Object remove(Object key) {
    Entry e = (Entry) _keyToEntry.remove(key);

    if (e == null) {
      return null;
    }

    removeEntry(e);

    return e._value;
  }

  /**
   * Also used by the constructor, where _keyToEntry is still null.
   */
  public void clear() {
    if (_keyToEntry == null) {
      // Sized so capacity entries stay below the default 0.75 load factor; capacity 6 gives
      // 6*4/3+1 = 9.
      _keyToEntry = new HashMap((_capacity * 4 / 3) + 1);
    } else {
      _keyToEntry.clear();
    }

    _MRU = null;

    _LRU = null;
  }

  public Set entrySet() {
    return new AbstractSet() {
      public Iterator iterator() {
        final Iterator baseIterator = _keyToEntry.entrySet().iterator();

        return new Iterator() {
          private Map.Entry nextEntry = null; // if !=null its getValue() will be an Entry to be removed

          public boolean hasNext() {
            return baseIterator.hasNext();
          }

          public Object next() {
            nextEntry = (Map.Entry) baseIterator.next();

            // Wraps the map entry so values are read from the cache Entry and each read or write
            // counts as a use.
            return new MapProxy.EntryProxy(nextEntry) {
              public Object getValue() {
                Entry e = (Entry) getTargetEntry().getValue();

                moveToHead(e);

                return e._value; // return this value to ensure moveToHead(e) is done
              }

              public Object setValue(Object newValue) {
                Entry e = (Entry) getTargetEntry().getValue();

                moveToHead(e);

                Object oldValue = e._value;

                e._value = newValue;

                return oldValue;
              }
            };
          }

          public void remove() {
            if (nextEntry == null) {
              throw new IllegalStateException();
            }

            // The map entry goes first, then the list node, keeping both structures in step.
            baseIterator.remove();

            removeEntry((Entry) nextEntry.getValue());

            nextEntry = null;
          }
        };
      }

      public int size() {
        return _keyToEntry.size();
      }
    };
  }
}
