/*
 * Adapts ManagedMemoryBuffer to the DataSource interface, adding a content type fixed at
 * construction and a name that setName can change. Both stream getters delegate to the buffer, so
 * only one stream may be open at a time, and getting an output stream discards the earlier
 * contents.
 */
package motive.java.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import motive.java.io.ManagedMemoryBuffer;

/**
 * A DataSource that maintains a ManagedMemoryBuffer.
 * 
 * @see motive.java.io.ManagedMemoryBuffer
 */  

public class ManagedMemoryDataSource extends ManagedMemoryBuffer implements DataSource
{
  private String myContentType;
  private String myName;
  
  public ManagedMemoryDataSource(int maxCached,String contentType)
  {
    // The name is null until setName is called.
    this(maxCached,contentType,null);
  }
  
  public ManagedMemoryDataSource(int maxCached,String contentType,String name)
  {
    super(maxCached);
    myContentType = contentType;
    myName        = name;
  }

  public String getContentType()
  {
    return myContentType;
  }

  public String getName()
  {
    return myName;
  }

  
  public void setName(String newVal)
  {
    myName = newVal;
  }

  public InputStream getInputStream() throws IOException
  {
    return openInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return openOutputStream();
  }
}
