package motive.java.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class Sets
{

  /**
   * A null or empty set on either side gives false.
   */
  public static boolean containsAny( Set inSet1, Set inSet2 )
  {
    if ( inSet1 == null || inSet1.isEmpty() || inSet2 == null || 
        inSet2.isEmpty() )
    {
      return false;
    }

    // quicker to iterate the smaller set, use contains on the larger one
    Set theIterSet = inSet1;
    Set theOtherSet = inSet2;
    // If the sizes are equal, inSet1 is the one iterated.
    if ( inSet2.size() < inSet1.size() )
    {
      theIterSet = inSet2;
      theOtherSet = inSet1;
    }

    // iterate the smaller, check if the larger contains
    for ( Iterator theIter = theIterSet.iterator(); theIter.hasNext(); )
    {
      Object theObject = theIter.next();
      if ( theOtherSet.contains( theObject ) )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * The empty-input result is the shared immutable empty set, so callers must not add to it. Any
   * other result is a fresh HashSet.
   */
  public static Set intersection( Set inSet1, Set inSet2 )
  {
    if ( inSet1 == null || inSet1.isEmpty() || inSet2 == null ||
        inSet2.isEmpty() )
    {
      return Collections.EMPTY_SET;
    }

    Set theIntersection = new HashSet();

    // quicker to iterate the smaller set, use contains for the larger
    Set theIterSet = inSet1;
    Set theOtherSet = inSet2;
    if ( inSet2.size() < inSet1.size() )
    {
      theIterSet = inSet2;
      theOtherSet = inSet1;
    }

    // iterate the smaller, check if the larger contains
    for ( Iterator theIter = theIterSet.iterator(); theIter.hasNext(); )
    {
      Object theObject = theIter.next();
      if ( theOtherSet.contains( theObject ) )
      {
        // Elements are taken from the smaller set, which matters when equal elements are not
        // identical.
        theIntersection.add( theObject );
      }
    }
    return theIntersection;
  }

}
