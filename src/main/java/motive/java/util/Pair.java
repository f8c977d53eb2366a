/*
 * Builds Lisp-style cons cells whose head and tail hold any objects, with NIL as the shared
 * end-of-list marker, and prints them in parenthesised form. The list and cons factories chain
 * Pairs, boxing long arguments as Long, and toString hands the cells to format, which walks the
 * tail chain and calls quote for String heads and tails.
 */
package motive.java.util;

public class Pair {
  public Object head, tail;
  public final static Pair NIL = new Pair(null, null);

  /**
   * Builds (NIL . NIL), which toString prints as (()).
   */
  public Pair() {
    this(NIL, NIL);
  }

  public Pair(Object head, Object tail) {
    this.head = head;
    this.tail = tail;
  }

  public boolean equals(Object obj) {
    return (obj instanceof Pair) && equals((Pair) obj);
  }

  /**
   * Compares heads and tails by value, so any Pair holding two nulls equals NIL, while format ends
   * a list only at the shared NIL instance.
   */
  public boolean equals(Pair rhs) {
    return rhs == null ? false
        : (head == null ? rhs.head == null : head.equals(rhs.head)) && (tail == null ? rhs.tail == null : tail.equals(rhs.tail));
  }

  public int hashCode() {
    return (head==null?0:head.hashCode()) ^ (tail==null?0:tail.hashCode());
  }

  public String toString() {
    return this == NIL ? "()" : (format(this, new StringBuffer("(")).append(")")).toString();
  }

  public static Pair list(Object v1) {
    return new Pair(v1, NIL);
  }

  public static Pair list(Object v1, Object v2) {
    return new Pair(v1, new Pair(v2, NIL));
  }

  public static Pair list(Object v1, Object v2, Object v3) {
    return new Pair(v1, new Pair(v2, new Pair(v3, NIL)));
  }

  public static Pair list(long v1) {
    return list(new Long(v1));
  }

  public static Pair list(long v1, long v2) {
    return list(new Long(v1), new Long(v2));
  }

  public static Pair list(long v1, long v2, long v3) {
    return list(new Long(v1), new Long(v2), new Long(v3));
  }

  public static Pair cons(Object head, Object tail) {
    return new Pair(head, tail);
  }

  public static Pair cons(long n1, long n2) {
    return cons(new Long(n1), new Long(n2));
  }

  public static StringBuffer format(Pair pair, StringBuffer buffer) {
    if (pair.head instanceof String) {
      quote((String)pair.head, buffer);
    } else if (pair.head instanceof Pair) {
      // A nested list is written inside its own parentheses, e.g. ((1 2) 3).
      // toString prints the NIL sentinel as "()".
      buffer.append(pair.head);
    } else {
      buffer.append(String.valueOf(pair.head)); // in case head==null then String.valueOf() handles it
    }

    // Example: list(1, 2) prints (1 2), while cons(1, 2) has a non-Pair tail and prints (1 . 2).
    if (pair.tail != NIL) {
      if (pair.tail instanceof Pair) {
        format((Pair) pair.tail, buffer.append(' '));
      } else {
        buffer.append(" . ");

        if (pair.tail instanceof String) {
          quote((String)pair.tail, buffer);
        } else {
          buffer.append(pair.tail);
        }
      }
    }

    return buffer;
  }
  
  public static StringBuffer quote(String text, StringBuffer buffer) {
    buffer.append('"');
    
    int length = text.length();
    
    for (int i=0; i<length; i++) {
      char c = text.charAt(i);
      
      switch (c) {
        case '"':
          buffer.append("\\\"");
          break;
          
        case '\\':
          // a backslash is copied together with the character it escapes; a trailing one is
          // doubled
          buffer.append("\\");
          // For a backslash followed by a quote, both are copied unchanged, so that quote is not
          // escaped a second time; for the text a followed by a trailing backslash the output is
          // "a\\".
          buffer.append(i + 1 < length ? text.charAt(++i) : '\\');
          break;
          
        default:
          buffer.append(c);
          break;
      }
    }
    
    buffer.append('"');
    
    return buffer;
  }
}
