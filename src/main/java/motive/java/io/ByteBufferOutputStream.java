/*
 * Writes bytes into a ByteBuffer at its position, advancing the caller's buffer in place; it never
 * grows, so a full buffer makes put throw an unchecked BufferOverflowException. After close,
 * writes throw IOException.
 */
package motive.java.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ByteBufferOutputStream extends OutputStream
{
  private ByteBuffer  myOutputBuffer;
  private boolean     myClosed = false;
  
  public ByteBufferOutputStream(ByteBuffer output)
  {
    super();
    myOutputBuffer = output;
  }

  public void write(int b) throws IOException
  {
    checkOpen();
    // Only the low 8 bits of the int are stored.
    myOutputBuffer.put((byte)(b & 0x0FF));
  }
  
  public void close() throws IOException
  {
    myClosed = true;
  }
  
  public void write(byte[] b, int off, int len) throws IOException
  {
    checkOpen();
    myOutputBuffer.put(b,off,len);
  }
  
  private void   checkOpen() throws IOException
  {
    if (myClosed)
      throw new IOException("stream is closed");
  }
}
