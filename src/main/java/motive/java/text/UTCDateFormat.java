/*
 * A SimpleDateFormat locked to the pattern in DATE_TIME_FORMAT and the UTC zone. The public
 * setters for calendar, number format and zone throw, so no caller can change either one. The
 * static helpers create a new instance for each call instead of sharing one.
 */
package motive.java.text;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import motive.java.lang.Exceptions;

/**
 * Date formatting with UTC timezone.
 * Uses the default: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
 */
public class UTCDateFormat extends SimpleDateFormat {
	
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	
	private static final TimeZone ourTZ = TimeZone.getTimeZone("UTC");

	public UTCDateFormat() {
		super(DATE_TIME_FORMAT);
		// Goes through super because the overriding setTimeZone below always throws.
		super.setTimeZone(ourTZ);
	}
	
	
	/* (non-Javadoc)
	 * @see java.text.DateFormat#setCalendar(java.util.Calendar)
	 */
	public void setCalendar(Calendar newCalendar) {
		throw new UnsupportedOperationException("UTCDateFormat is fixed");
	}
	/* (non-Javadoc)
	 * @see java.text.DateFormat#setNumberFormat(java.text.NumberFormat)
	 */
	public void setNumberFormat(NumberFormat newNumberFormat) {
		throw new UnsupportedOperationException("UTCDateFormat is fixed");
	}
	/* (non-Javadoc)
	 * @see java.text.DateFormat#setTimeZone(java.util.TimeZone)
	 */
	public void setTimeZone(TimeZone zone) {
		throw new UnsupportedOperationException("TimeZone is fixed to UTC");
	}

	public static Date parseDate(String iso8601) {
		try {
			// DateFormat.parse throws ParseException when the start of the text does not match the
			// pattern. That checked exception is not declared here, so it is passed through
			// Exceptions.wrap and the result is thrown.
			return getDateFormat().parse(iso8601);
		} catch (ParseException ex) {
			throw Exceptions.wrap(ex);
		}
	}
	
	public static Calendar parseCalendar(String iso8601) {
		// The calendar uses the default zone and locale. It holds the parsed instant, but its
		// fields read in local time, not UTC.
		Calendar cal = new GregorianCalendar();
		cal.setTime(parseDate(iso8601));
		return cal;
	}
	
	
	
	/**
	 * The output always ends with a literal Z, since the zone can never be anything other than
	 * UTC.
	 */
	public static String formatDate(Date date) {
		return getDateFormat().format(date);
	}

	// A new instance per call, since SimpleDateFormat is not thread safe.
	private static DateFormat getDateFormat() {
		return new UTCDateFormat();
	}
	
	
}
