/*
 * Tests elapsed-time formatting, fixed UTC ISO 8601 dates, and a message catalog that formats
 * resource-bundle messages with arguments.
 */
package motive.java.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

import org.junit.Test;

public class TextTest {

	@Test
	public void elapsedTimeShowsHoursPastADay() {
		Locale locale = Locale.getDefault();
		// The grouping comma in 1,234 depends on the default locale, so the test sets US and
		// restores the old default in finally.
		Locale.setDefault(Locale.US);
		try {
			ElapsedTimeFormat format = new ElapsedTimeFormat();
			// 3723004 ms is 3600000 + 120000 + 3000 + 4, that is 1 h 2 min 3 s 4 ms.
			assertEquals("01:02:03.004", format.format(3723004L));
			// Hours do not wrap at a day: 25 hours prints as 25.
			assertEquals("25:00:00.000", format.format(Long.valueOf(25 * 3600000L)));
			assertEquals("1,234:05:00.000", format.format(1234 * 3600000L + 300000L));
			try {
				format.parseObject("01:00:00.000");
				fail();
			}
			catch (UnsupportedOperationException expected) {
			}
			catch (ParseException unexpected) {
				fail();
			}
		}
		finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void utcDatesAreFixedIso8601() {
		assertEquals("1970-01-01T00:00:00.000Z", UTCDateFormat.formatDate(new Date(0)));
		Date date = new Date(1234567890123L);
		// 1234567890123 ms after the epoch, printed in UTC with milliseconds and a Z.
		assertEquals("2009-02-13T23:31:30.123Z", UTCDateFormat.formatDate(date));
		assertEquals(date, UTCDateFormat.parseDate("2009-02-13T23:31:30.123Z"));
		assertEquals(date, UTCDateFormat.parseCalendar("2009-02-13T23:31:30.123Z").getTime());
		try {
			// Only the Z form is accepted; an offset fails with the ParseException as cause.
			UTCDateFormat.parseDate("2009-02-13T23:31:30.123+02:00");
			fail();
		}
		catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof ParseException);
		}
		try {
			new UTCDateFormat().setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
			fail();
		}
		catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void messagesFromABundleWithArguments() {
		MessageCatalog catalog = new MessageCatalog("motive.java.text.messages", getClass().getClassLoader(), Locale.US);
		assertEquals("Hello, World!", catalog.getMessage("greeting", "World"));
		assertEquals("1,234 files in /tmp", catalog.getMessage("files", new Object[] { Integer.valueOf(1234), "/tmp" }));
		// With no arguments the pattern comes back unformatted, {0} included.
		assertEquals("Hello, {0}!", new MessageCatalog("motive.java.text.messages").getMessage("greeting"));
		// A missing key, with or without arguments, comes back wrapped in ???, and a null key as
		// ???(null)???.
		assertEquals("???missing???", catalog.getMessage("missing"));
		assertEquals("???missing???", catalog.getMessage("missing", "x"));
		assertEquals("???(null)???", catalog.getMessage(null));
		try {
			new MessageCatalog("motive.java.text.nothing");
			fail();
		}
		catch (MissingResourceException expected) {
		}
		try {
			new MessageCatalog(null);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
	}
}
