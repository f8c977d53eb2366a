package motive.java.util;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A composite of two sets
 * @see java.util.AbstractSet
 */
public class CompositeSet extends AbstractSet {
  private Set             myFirst;
  private Set             mySecond;

  /**
   * Constructor
   * @param first the first set
   * @param second the second set
   */
  public CompositeSet(Set first, 
                      Set second) {
    assert (null != first);
    assert (null != second);

    myFirst = first;
    mySecond = second;

    // make sure there's no overlap
    Iterator iter;
    Set      set;
    // Iterates the smaller set and probes the larger, so the check costs the size of the smaller
    // set.
    if (myFirst.size() < mySecond.size()) {
      iter = myFirst.iterator();
      set = mySecond;
    } else {
      iter = mySecond.iterator();
      set = myFirst;
    }
    while (iter.hasNext()){
      Object next = iter.next();
      // Duplicates are rejected at construction only; later changes to either wrapped set are not
      // checked.
      if (set.contains(next)) 
        throw new IllegalArgumentException("Duplicate Object : "+next);
    }
  }

  /**
   * AbstractSet implementation
   */
  public Iterator iterator() {
    return new SetIterator();
  }

  /**
   * AbstractSet implementation
   */
  public int size() {
    return myFirst.size() + mySecond.size();
  }

  /**
   * Empty both sets
   */
  public void clear() {
    // The wrapped sets are never cleared; a fresh empty set replaces them instead, and both fields
    // then point to it.
    if (0 != myFirst.size())    // replace rather than clear the wrapped set
      myFirst = new HashSet();
    mySecond = myFirst;
  }

  /**
   * Should not call this because adding might cause duplicate elements
   * since the two wrapped sets should not have duplicate elements
   */
  public boolean add(Object o) {
    // AbstractSet.add would throw as well; this makes the rule explicit.
    throw new UnsupportedOperationException();
  }

  class SetIterator implements Iterator {
    private Iterator        myIterator = myFirst.iterator();
    private boolean         myIsFirst  = true;

    public boolean hasNext(){
      if (!myIterator.hasNext()) {
        if (myIsFirst) {
          myIsFirst = false;
          // Switches to the second set only once, so an exhausted second iterator stays exhausted.
          myIterator = mySecond.iterator();
        }
      }
      return myIterator.hasNext();
    }
    public Object next(){
      // Called for its switching side effect, so next works even when hasNext was never called.
      hasNext();
      return myIterator.next();
    }
    public void remove(){
      throw new UnsupportedOperationException();
    }
  }
}
