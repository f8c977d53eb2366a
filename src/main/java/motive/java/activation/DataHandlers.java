/*
 * Builds JavaBeans Activation DataHandlers whose bytes are held in a ManagedMemoryDataSource, and
 * copies a DataHandler's content out to a stream. createDataHandler fills the source by copying
 * the whole input stream into it, closing the source's output stream before the handler is read. A
 * missing MIME type is looked up from the name through the default FileTypeMap.
 */
package motive.java.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileTypeMap;

import motive.java.io.IO;

public class DataHandlers
{
  public static final int DEFAULT_MEMORYBUFFER_SIZE = 8192;
  
  
  
  public static DataHandler  createDataHandler(String name,String mimeType,InputStream is)  throws IOException
  {
    return createDataHandler(DEFAULT_MEMORYBUFFER_SIZE,name,mimeType,is);
  }
  
  public static DataHandler  createDataHandler(int memoryBufferSize,String name,String mimeType,InputStream is)  throws IOException
  {
    if (null==mimeType)
    {
      mimeType = getMimeType(name);
    }
    DataSource  retval = new ManagedMemoryDataSource(memoryBufferSize,mimeType,name);
    OutputStream   os=null;
    try
    {
      os = retval.getOutputStream();
      // The input stream is left open; the caller still owns it.
      IO.copy(is,os);
      return new DataHandler(retval);
    }
    finally
    {
      // Closing the output stream frees the buffer's single stream slot, so the handler can later
      // open an input stream without an IllegalStateException.
      IO.close(os);
    }
  }
  
  public static void  copyDataHandler(DataHandler in,OutputStream os)  throws IOException
  {
    InputStream    is=null;
    try
    {
      is = in.getInputStream();
      IO.copy(is,os);
    }
    finally
    {
      IO.close(is);
    }
  }
  
  public static String  getMimeType(String name)
  {
    return FileTypeMap.getDefaultFileTypeMap().getContentType(name);
  }
  
}
