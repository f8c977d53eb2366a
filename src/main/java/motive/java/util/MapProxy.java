/*
 * Forwards every Map operation to a target map, and through EntryProxy every Map.Entry operation
 * to a target entry, so a subclass can override single methods and inherit the rest. Each call
 * reaches its target through getTargetMap or getTargetEntry, which build the target on first use
 * when the constructor was given null. Creation goes through createTargetMap or createTargetEntry,
 * which throw here, so a null target needs an overriding factory or, for maps, a setTargetMap call
 * before first use.
 */
package motive.java.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class MapProxy implements Map {
  public static class EntryProxy implements Entry {
    private Entry myTarget;

    public EntryProxy(Entry target) {
      myTarget = target;
    }

    /**
     * Final so subclasses cannot bypass the lazy creation; once a target exists, later calls
     * return it without calling the factory again.
     */
    public final Entry getTargetEntry() {
      if (myTarget == null) {
        myTarget = createTargetEntry();
      }

      return myTarget;
    }

    protected Entry createTargetEntry() {
      throw new UnsupportedOperationException();
    }

    /**
     * Unwrapping the argument makes two proxies of equal targets compare equal; the result is
     * still decided by the target's own equals.
     */
    public boolean equals(Object o) {
      if (o instanceof EntryProxy) {
        o = ((EntryProxy) o).getTargetEntry();
      }

      return getTargetEntry().equals(o);
    }

    public Object getKey() {
      return getTargetEntry().getKey();
    }

    public Object getValue() {
      return getTargetEntry().getValue();
    }

    public int hashCode() {
      return getTargetEntry().hashCode();
    }

    public Object setValue(Object value) {
      return getTargetEntry().setValue(value);
    }
  }

  private Map myTarget;

  public MapProxy(Map target) {
    myTarget = target;
  }

  public final Map getTargetMap() {
    if (myTarget == null) {
      myTarget = createTargetMap();
    }

    return myTarget;
  }

  public void clear() {
    getTargetMap().clear();
  }

  public boolean containsKey(Object key) {
    return getTargetMap().containsKey(key);
  }

  public boolean containsValue(Object value) {
    return getTargetMap().containsValue(value);
  }

  public boolean equals(Object o) {
    if (o instanceof MapProxy) {
      o = ((MapProxy) o).getTargetMap();
    }

    return getTargetMap().equals(o);
  }

  public Set entrySet() {
    return getTargetMap().entrySet();
  }

  public Object get(Object key) {
    return getTargetMap().get(key);
  }

  public int hashCode() {
    return getTargetMap().hashCode();
  }

  public boolean isEmpty() {
    return getTargetMap().isEmpty();
  }

  public Set keySet() {
    return getTargetMap().keySet();
  }

  public Object put(Object key, Object value) {
    return getTargetMap().put(key, value);
  }

  public void putAll(Map t) {
    getTargetMap().putAll(t);
  }

  public Object remove(Object key) {
    return getTargetMap().remove(key);
  }

  public int size() {
    return getTargetMap().size();
  }

  public Collection values() {
    return getTargetMap().values();
  }

  public String toString() {
    return getTargetMap().toString();
  }

  protected void setTargetMap(Map newTarget) {
    assert (newTarget != null);

    myTarget = newTarget;
  }

  protected Map createTargetMap() {
    throw new UnsupportedOperationException();
  }
}
