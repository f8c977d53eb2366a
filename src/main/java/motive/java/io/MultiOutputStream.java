/*
 * Forwards every write, flush and close to each added target in the order they were added. A
 * failing target does not stop the rest: every target is tried, then the last IOException caught
 * is rethrown and earlier ones are lost. With no targets, each call does nothing.
 */
package motive.java.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultiOutputStream extends OutputStream
{
  private ArrayList    myTargets = new ArrayList();
  
  public MultiOutputStream()
  {
  }
  
  public void addTarget(OutputStream os)
  {
    // No null check is made; adding the same stream twice makes it receive every write twice.
    myTargets.add(os);
  }
  
  public void close() throws IOException
  {
    IOException ioe=null;
    int         numTargets = myTargets.size();
    for (int ii=0;ii<numTargets;ii++)
    {
      try
      {
        ((OutputStream)myTargets.get(ii)).close();
      }
      catch (IOException e)
      {
        // Only the latest failure is kept; an unchecked exception stops the loop at that target.
        ioe = e;
      }
    }
    if (null != ioe)
      throw ioe;
  }
  
  public void 	flush() throws IOException
  {
    IOException ioe=null;
    int         numTargets = myTargets.size();
    for (int ii=0;ii<numTargets;ii++)
    {
      try
      {
        ((OutputStream)myTargets.get(ii)).flush();
      }
      catch (IOException e)
      {
        ioe = e;
      }
    }
    if (null != ioe)
      throw ioe;
  }
  
  public void 	write(byte[] b, int off, int len) throws IOException
  {
    IOException ioe=null;
    int         numTargets = myTargets.size();
    for (int ii=0;ii<numTargets;ii++)
    {
      try
      {
        ((OutputStream)myTargets.get(ii)).write(b,off,len);
      }
      catch (IOException e)
      {
        ioe = e;
      }
    }
    if (null != ioe)
      throw ioe;
  }
  
  public void 	write(int b) throws IOException
  {
    IOException ioe=null;
    int         numTargets = myTargets.size();
    for (int ii=0;ii<numTargets;ii++)
    {
      try
      {
        ((OutputStream)myTargets.get(ii)).write(b);
      }
      catch (IOException e)
      {
        ioe = e;
      }
    }
    if (null != ioe)
      throw ioe;
  }
  
}
