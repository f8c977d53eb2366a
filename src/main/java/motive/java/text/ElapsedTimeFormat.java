/*
 * Formats a count of milliseconds as whole hours followed by ":mm:ss.SSS". The hours come from
 * integer division. The minutes, seconds and milliseconds come from formatting the same count as a
 * UTC Date. For example, 3723004 ms gives 1 hour, rendered "01", and ":02:03.004", so the result
 * is "01:02:03.004". Because the date pattern has no hour field, counts past a day still work:
 * 90000000 ms gives "25:00:00.000".
 */
package motive.java.text;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats milliseconds as an elapsed time of hours, minutes, seconds and milliseconds.
 */
public class ElapsedTimeFormat extends Format {

	public static final String TIME_FORMAT = ":mm:ss.SSS";
	/**
	 * Prints at least two digits, with grouping separators once hours reach four digits.
	 */
	public static final String HOUR_FORMAT = "#,#00";
	
	private static final TimeZone ourTZ = TimeZone.getTimeZone("UTC");

	private DateFormat myDateFormat = new SimpleDateFormat(TIME_FORMAT);
	private NumberFormat myNumberFormat = new DecimalFormat(HOUR_FORMAT);
	
	public ElapsedTimeFormat() {
		// Without UTC, a default zone whose offset is not a whole number of hours would shift the
		// minutes field.
		myDateFormat.setTimeZone(ourTZ);
	}
	
	/* (non-Javadoc)
	 * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// The assert only runs with assertions enabled. Otherwise a non-Number fails at the cast
		// with ClassCastException, and pos is never updated.
		assert obj instanceof Number;
		Number num = (Number)obj;
		toAppendTo.append(format(num.longValue()));
		return toAppendTo;
	}

	/**
	 * Always throws UnsupportedOperationException
	 * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
	 */
	public Object parseObject(String source, ParsePosition pos) {
		throw new UnsupportedOperationException("ElapsedTimeFormat are for formatting only");
	}
	
	public String format(long timeInMillis) {
		long hours = timeInMillis / 3600000;
		return myNumberFormat.format(hours) + myDateFormat.format(new Date(timeInMillis));
	}
	
	public String formatSince(long startInMilliSec) {
		// Elapsed time from the given start to the current clock reading.
		return format(System.currentTimeMillis() - startInMilliSec);
	}
}
