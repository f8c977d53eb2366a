/*
 * Reads bytes from a ByteBuffer between its position and limit, advancing the caller's buffer in
 * place, so its position shows how much was consumed. mark and reset map onto the buffer's own
 * mark. close only sets a flag: reads and skips then throw, while available, mark and reset keep
 * working.
 */
package motive.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream
{
  private   boolean     myClosed = false;
  private   ByteBuffer  myInputBuffer;
  
  public ByteBufferInputStream(ByteBuffer input)
  {
    super();
    myInputBuffer = input;
  }
  
  public int read() throws IOException
  {
    checkOpen();
    try
    {
      // Masking keeps the result in 0 to 255, so a byte of 0xFF returns 255 rather than the -1 end
      // marker.
      return myInputBuffer.get() & 0xff;
    }
    catch (BufferUnderflowException ok)
    {
      return -1;
    }
  }
  
  public int read(byte[] b, int off, int len) throws IOException
  {
    checkOpen();
    // -1 only at the end of the buffer; a zero len reads nothing and returns 0.
    int count = Math.min(len,myInputBuffer.remaining());
    if (count==0 && len>0)
      count = -1;
    else
      myInputBuffer.get(b,off,count);
    return count;
  }
  
  public void mark(int readlimit)
  {
    // readlimit is ignored because every byte stays in the buffer until it is discarded elsewhere.
    myInputBuffer.mark();
  }
  
  public long skip(long n) throws IOException
  {
    checkOpen();
    if (n>0)
    {
      // Narrowed only after taking the minimum, so a count above Integer.MAX_VALUE skips all
      // that remains.
      int  count = (int)Math.min(n,myInputBuffer.remaining());
      myInputBuffer.position(myInputBuffer.position()+count);
      return count;
    }
    return 0l;
  }
  
  public  int    available()
  {
    // Equals limit minus position.
    return myInputBuffer.remaining();
  }
  
  public void close()
  {
    myClosed = true;
  }
  
  public void reset()
  {
    // Throws the buffer's unchecked InvalidMarkException when no mark has been set.
    myInputBuffer.reset();
  }
  
  public boolean markSupported()
  {
    return true;
  }

  private void   checkOpen() throws IOException
  {
    if (myClosed)
      throw new IOException("stream is closed");
  }
}
