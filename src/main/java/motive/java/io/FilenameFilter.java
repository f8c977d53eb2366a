/*
 * Decides whether a name, given as a plain String, is accepted.
 */
package motive.java.io;

public interface FilenameFilter
{
  public boolean accept(String name);
}
