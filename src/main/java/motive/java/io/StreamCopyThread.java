/*
 * Copies an input stream into an output stream on its own thread, then flushes the output and by
 * default closes it. The input stream is never closed here. A failure is rethrown unchecked from
 * run and ends the thread.
 */
package motive.java.io;

import java.io.InputStream;
import java.io.OutputStream;

import motive.java.lang.Exceptions;

/**
 * StreamCopyThread copies an InputStream to an OutputStream.
 * 
 */  

public class StreamCopyThread extends Thread
{
  private InputStream   myIn;
  private OutputStream  myOut;
  private boolean       myCloseOutput;
  

  public StreamCopyThread(InputStream in,OutputStream out)
  {
    // The output is closed by default.
    this(in,out,true);
  }
  
  public StreamCopyThread(InputStream in,OutputStream out,boolean closeOutput)
  {
    super();
    myIn         = in;
    myOut        = out;
    myCloseOutput=closeOutput;
  }
  

  public void run()
  {
    try
    {
      IO.copy(myIn,myOut);
      myOut.flush();
    }
    catch (Exception e)
    {
      // The exception ends this thread and goes to its uncaught exception handler, not to the
      // thread that started it.
      throw Exceptions.wrap(e);
    }
    finally
    {
      // Closed even when the copy or the flush fails.
      if (myCloseOutput)
        IO.close(myOut);
    }
  }
  
}
