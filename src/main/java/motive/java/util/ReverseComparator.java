package motive.java.util;

import java.util.Comparator;

/**
*  Reverses an existing comparator
*/
public class ReverseComparator implements Comparator {

    /**
     * The given comparator is kept as is and must not be null.
     */
    public ReverseComparator(Comparator order) {
        myOrder = order;
    }

    /**
     * Swapping the arguments inverts the sign of every result.
     */
    public int compare(Object o1, Object o2) {
        // just reverse the order of o1/o2
        return myOrder.compare(o2, o1);
    }

    private Comparator myOrder;
}
