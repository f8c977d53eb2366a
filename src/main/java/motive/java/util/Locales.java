package motive.java.util;

import java.util.Locale;

// locales provides static methods to 1) get and set the locale of the
// requester of the task currently being executed, 2) determine if
// logs should use the default locale or en_US
public final class Locales {
  /**
   * Read once at class load; only the exact string "true" turns log localization on.
   */
  private volatile static boolean _localizeLogs = System.getProperty(
      "motive.java.util.Locales.localizeLogs", "false").equals("true");

  public static void setLocalizeLogs(boolean localizeLogs) {
    _localizeLogs = localizeLogs;
  }

  /**
   * Each thread keeps its own requester locale, so one task's setting never leaks into another
   * thread.
   */
  private static ThreadLocal _requesterLocale = new ThreadLocal();

  private Locales() {
    // prohibit instantiation
  }

  /**
   * Falls back to the JVM default locale when this thread has set none or has cleared it.
   */
  public static Locale getRequesterLocale() {
    Locale rv = (Locale) _requesterLocale.get();

    if (rv == null) {
      rv = Locale.getDefault();
    }

    return rv;
  }

  public static Locale getLogLocale() {
    // Logs use Locale.US unless localization was turned on.
    return (_localizeLogs) ? Locale.getDefault() : Locale.US;
  }

  public static void setRequesterLocale(Locale newLocale) {
    _requesterLocale.set(newLocale);
  }

  public static void clearRequesterLocale() {
    setRequesterLocale(null);
  }

}
