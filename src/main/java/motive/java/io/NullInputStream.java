package motive.java.io;

import java.io.InputStream;

/**
 * An InputStream that is always at its end. The one instance is shared, so closing it changes
 * nothing and a later read still returns -1.
 */
public class NullInputStream extends InputStream
{
  public static final NullInputStream INSTANCE = new NullInputStream();

  /**
   * Private so that INSTANCE stays the only instance.
   */
  private NullInputStream()
  {
  }

  public int read()
  {
    return -1;
  }
}
