/*
 * Reads a head stream until it reports end of stream, then continues from a tail stream, as if
 * they were one stream. The switch happens once; after it, the tail's results, including its own
 * -1, are returned as they are.
 */
package motive.java.io;

import java.io.IOException;
import java.io.InputStream;

public class CompositeInputStream extends InputStream {

  private InputStream myHead, myCurrent, myTail;
    
  public CompositeInputStream (InputStream head, InputStream tail) {
    assert head!=null;
    assert tail!=null;
    myHead = head;
    myCurrent = head;
    myTail = tail;
  }
    
  public void close () throws IOException {
    myHead.close();
    myTail.close();
  }
    
  public int read () throws IOException {
    int b = myCurrent.read();
    // The byte that ended the head is replaced by the tail's first read, so no -1 leaks out
    // between the two streams.
    if (b==-1 && myCurrent==myHead) {
      myCurrent = myTail;
      b = myCurrent.read();
    }
    return b;
  }
  /**
   * A head read that returns 0 does not trigger the switch; only -1 does.
   */
  public int read (byte b[], int off, int len) throws IOException {
    int n = myCurrent.read(b,off,len);
    if (n==-1 && myCurrent==myHead) {
      myCurrent = myTail;
      n = myCurrent.read(b,off,len);
    }
    return n;
  }
  
}
