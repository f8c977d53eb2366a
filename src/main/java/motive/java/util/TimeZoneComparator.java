/*
 * Orders TimeZone objects by raw offset from UTC, then by ID, with null placed before any zone;
 * callers share one instance obtained through getInstance.
 */
package motive.java.util;

import java.util.Comparator;
import java.util.TimeZone;

/**
 * Compare instances of TimeZone
 */
public class TimeZoneComparator
    implements Comparator
{
    private static Comparator ourInstance = null;

    public static Comparator getInstance()
    {
        if (null == ourInstance)
        {
            ourInstance = new TimeZoneComparator();
        }
        return ourInstance;
    }

    private TimeZoneComparator()
    {
    }

    /**
     * @return int negative if o1 before o2, positive if o1 after o2, 0 if equal
     */
    public int compare(Object o1, Object o2)
    {
        if (o1 == o2)
        {
            return 0;
        }
        // A null sorts before any TimeZone, so the two null checks agree whichever side holds it.
        if (o1 == null)
        {
            return -1;
        }
        if (o2 == null)
        {
            return 1;
        }
        // Anything other than a TimeZone fails here with a ClassCastException.
        TimeZone tz1 = (TimeZone)o1;
        TimeZone tz2 = (TimeZone)o2;
        // Offsets are in milliseconds: UTC+1 (3600000) against UTC (0) gives 3600000, so the first
        // zone sorts later.
        int retval = tz1.getRawOffset() - tz2.getRawOffset();
        if (0 == retval)
        {
            // Zones sharing an offset are told apart by ID, so they don't compare as equal.
            retval = tz1.getID().compareTo(tz2.getID());
        }
        return retval;
    }
}
