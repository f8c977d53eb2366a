/*
 * Static stream helpers: closing that tolerates null and logs failures instead of throwing,
 * copying between streams, readers, URLs and ByteBuffers through 2048-element buffers, reading
 * whole contents, CRC32 checksums, and loading or storing Properties from files or class loader
 * resources. Which streams a method closes differs per method, so callers must check before
 * reusing a stream.
 */
package motive.java.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.zip.CRC32;

import org.apache.log4j.Logger;

public abstract class IO
{
  private static Logger myLogger = Logger.getLogger(IO.class);

  /**
   * A null argument is ignored and a failing close is logged at warn level and swallowed, so it
   * can run in a finally block without replacing the exception already in flight.
   */
  public static void close(InputStream i) {
    if(i != null) {
      try {
	i.close();
      } catch(IOException e) {
	myLogger.warn("could not close input stream", e);
      }
    }
  }
  
  public static void close(Reader i) {
    if(i != null) {
      try {
	i.close();
      } catch(IOException e) {
	myLogger.warn("could not close input reader", e);
      }
    }
  }
  
  public static void close(OutputStream o) {
    if(o != null) {
      try {
	o.close();
      } catch(IOException e) {
	myLogger.warn("could not close output stream", e);
      }
    }
  }
  
  public static void close(Writer o) {
    if(o != null) {
      try {
	o.close();
      } catch(IOException e) {
	myLogger.warn("could not close output writer", e);
      }
    }
  }
  
  
  public static String readString(Reader input) throws IOException
  {
    StringWriter   output= new StringWriter(2048);
    try
    {
      IO.copy(input,output);
    }
    finally
    {
      // Closed directly, so a failing close here throws to the caller.
      input.close();
    }
    return output.toString();
  }
  
  public static byte[] readBytes(InputStream input) throws IOException
  {
    return readBytes(input,true);
  }
  
  /**
   * With closeStream false the input stays open for the caller.
   */
  public static byte[] readBytes(InputStream input,boolean closeStream) throws IOException
  {
    ByteArrayOutputStream   output= new ByteArrayOutputStream(2048);
    try
    {
      IO.copy(input,output);
    }
    finally
    {
      if (closeStream)
        input.close();
    }
    return output.toByteArray();
  }

  public static int copy(URL input,OutputStream output) throws IOException {
    // The stream opened from the URL is closed afterwards; the output stays open.
    return copy(input.openConnection().getInputStream(),true,output,false);
  }

  public static int copy(InputStream input,URL output) throws IOException {
    URLConnection connection = output.openConnection();
    // The connection refuses to give an output stream unless doOutput is set first.
    connection.setDoOutput(true);
    // The caller's input stays open, while the connection's output is closed to end the request
    // body.
    int total = copy(input,false,connection.getOutputStream(),true);
    // An http request is only sent, and its status checked, when its response is read.
    if (connection instanceof HttpURLConnection)
      close(connection.getInputStream());
    return total;
  }

  public static int copy(URL input,ByteBuffer output) throws IOException
  {
    // The buffer does not grow, so a response larger than its remaining space fails with
    // BufferOverflowException.
    return copy(input,new ByteBufferOutputStream(output));
  }

  public static int copy(ByteBuffer input,URL output) throws IOException
  {
    return copy(new ByteBufferInputStream(input),output);
  }
  
  /**
   * Neither the reader nor the writer is closed; the result counts chars.
   */
  public static int copy(Reader input,Writer output) throws IOException
  {
    char[]    buf   = new char[2048];
    int       count = 0;
    int       total = 0;
    while ((count = input.read(buf))!=-1)
    {
      output.write(buf,0,count);
      total+=count;
    }
    return total;
  }

  /**
   * The streams asked for are closed even when read or write throws.
   */
  public static int copy(InputStream input,boolean closeInput,OutputStream output,boolean closeOutput) throws IOException{
    byte[]    buf   = new byte[2048];
    int       count = 0;
    // The count is an int, so copying more than Integer.MAX_VALUE bytes returns a wrapped-around
    // total.
    int       total = 0;
    try
    {
      while ((count = input.read(buf))!=-1)
      {
        output.write(buf,0,count);
        total+=count;
      }
    }
    finally
    {
      if (closeInput) 
        close(input);
      if (closeOutput) 
        close(output);
    }
    return total;
  }

  public static int copy(InputStream input,OutputStream output) throws IOException
  {
    return copy(input,false,output,false);
  }

  public static long crc32(File f) throws IOException 
  {
    // The file stream is closed by the stream overload.
    return crc32(new FileInputStream(f));
  }

  public static long crc32(InputStream input) throws IOException
  {
    byte[]    buf   = new byte[2048];
    int       count = 0;
    CRC32     checksum = new CRC32();
    try
    {
      while ((count = input.read(buf))!=-1)
      {
        checksum.update(buf,0,count);
      }
    }
    finally
    {
      input.close();
    }
    // The checksum occupies the low 32 bits, from 0 to 2^32-1.
    return checksum.getValue();
  }

  public static Properties  loadProperties(File inputFile) throws FileNotFoundException, IOException 
  {
    return loadProperties(inputFile, new Properties());
  }
  
  public static Properties  loadProperties(File inputFile, Properties props) throws FileNotFoundException, IOException 
  {
    InputStream is=null;
    try
    {
      is = new FileInputStream(inputFile);
      // Entries from the file are added to the given Properties, replacing values under the same
      // keys.
      props.load(is);
      
      return props;
    }
    finally
    {
      close(is);
    }
  }
  
  public static Properties   loadPropertiesAsResource(String resourceName)
  {
    Properties props = new Properties ();
    // The name is resolved by the current thread's context class loader, so results can differ
    // between threads with different loaders.
    InputStream     is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);

    if (null == is)
      throw new MissingResourceException("Cannot find resource: " + resourceName, resourceName, null);
    else
    {
      try {
        props.load(is);
      }
      catch (IOException e) {
        // The IOException is logged and replaced; it is not attached as the cause.
        myLogger.error(e);
        throw new MissingResourceException("Cannot load resource: " + resourceName, resourceName, null);
      }
      finally {
        close(is);
      }
    }
  
    return props;
  }
  
  
  /**
   * Unlike the properties loader, the returned stream stays open and the caller must close it.
   */
  public static InputStream  loadResourceAsStream(String resourceName)
  {
    InputStream     is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
    
    if (null == is)
      throw new MissingResourceException("Cannot find resource: " + resourceName, resourceName, null);
    
    return is;
  }
  
  public static void         storeProperties(Properties props,File output,String header) throws IOException
  {
    OutputStream        os = null;
    try
    {
      os = new FileOutputStream(output);
      props.store(os,header);
      // Closing explicitly lets a failing close throw to the caller; clearing os stops the finally
      // block from closing it again.
      os.close();
      os=null;
    }
    finally
    {
      close(os);
    }
  }
  
  /**
   * Only close is overridden, so the underlying stream stays open when code such as readBytes
   * closes the wrapper, while reads still pass through.
   */
  public static InputStream   unCloseableInputStream(InputStream in)
  {
    return new FilterInputStream(in)
    {
      public void 	close()
      {
      }
    };
  }
  
  public static Reader   unCloseableReader(Reader r)
  {
    return new FilterReader(r)
    {
      public void 	close()
      {
      }
    };
  }
}
