/*
 * Gives each thread its own HashMap, created on that thread's first access. Every static call
 * works only on the calling thread's map, and entries stay until they are removed or cleared.
 */
package motive.java.util;

import java.util.HashMap;
import java.util.Map;

/**
* Utility class for thread context.
*/
public class ThreadLocalMap
  {
  public static Object get(Object key)
    {
    return ((Map)data_.get()).get(key);
    }

  public static void put(Object key, Object value)
    {
    ((Map)data_.get()).put(key, value);
    }

  public static boolean containsKey(Object key)
    {
    return ((Map)data_.get()).containsKey(key);
    }

  public static Object remove(Object key)
    {
    return ((Map)data_.get()).remove(key);
    }

  public static void clear()
    {
    ((Map)data_.get()).clear();
    }

  /**
   * initialValue runs once per thread, on its first get, so no map ever needs installing before
   * use.
   */
  private static ThreadLocal data_ = new ThreadLocal()
    {
    protected synchronized Object initialValue()
      {
      return new HashMap();
      }
    };
  };
