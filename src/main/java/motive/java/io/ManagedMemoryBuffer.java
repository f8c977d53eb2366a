/*
 * Stores written bytes in memory until a write would push the total past a size limit, then moves
 * them to a temp file and writes the rest there. An input stream replays whatever is stored, from
 * the file or from memory, or is empty if nothing was written. Only one stream may be open at a
 * time: opening either while one is open throws IllegalStateException, and opening an output
 * stream first clears the earlier contents and deletes any temp file. Closing a stream frees the
 * slot.
 */
package motive.java.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * a ManagedMemoryBuffer saves input/output that will fit under a given size in
 * memory, and uses a file if the number of bytes is larger than a specified amount.
 * 
 */  

public class ManagedMemoryBuffer
{
  private class MyInputStream extends FilterInputStream
  {
    public MyInputStream() throws IOException
    {
      // The source is chosen at open time; memory contents are copied into a new array, so the
      // stream does not see later changes.
      super(_fileBuffer==null
              ? _memBuffer==null ? NullInputStream.INSTANCE
                                 : (InputStream) new ByteArrayInputStream(_memBuffer.toByteArray())
              : (InputStream)new FileInputStream(_fileBuffer));
    }
    
    public void 	close() throws IOException
    {
      if (null!=this.in)
        super.close();
      // Clearing the owner's field lets checkClosed allow the next stream; nulling in makes a
      // second close do nothing.
      ManagedMemoryBuffer.this._inputStream = null;
      this.in = null;
    }
  }
  
  private class MyOutputStream extends FilterOutputStream
  {
    public MyOutputStream()
    {
      // Each new output stream starts a fresh memory buffer.
      super(_memBuffer = new ByteArrayOutputStream());
    }
    
    public void 	write(int b) throws IOException
    {
      // Single bytes go through the array write so the size check applies to them too.
      write(new byte[]{(byte)b});
    }
    
    public void 	write(byte[] b,  int off,  int len) throws IOException
    {
      // With a limit of 1024 and 1000 bytes held, a 100-byte write gives 1100 > 1024, so the 1000
      // bytes move to a temp file and the 100 follow there; after that the check is skipped.
      if (_fileBuffer==null && _memBuffer.size()+len > _maxMemSize)
      {
        // switch to using a temporary File for composing message
        _fileBuffer = File.createTempFile("memCacheTempFile", null);
        out         = new FileOutputStream(_fileBuffer);
        out.write(_memBuffer.toByteArray());
        _memBuffer = null;
      }
      // Writes straight to out, avoiding FilterOutputStream's byte-by-byte array write.
      out.write(b,off,len);
    }
    
    public void 	close() throws IOException
    {
      if (null!=this.out)
        super.close();
      ManagedMemoryBuffer.this._outputStream = null;
      this.out = null;
    }
  }
  
  public ManagedMemoryBuffer()
  {
    this(DEFAULT_MEMORY_SIZE);
  }
  
  public ManagedMemoryBuffer(int size)
  {
    _maxMemSize = size;
  }
  
  public int getMaxMemSize()
  {
    return _maxMemSize;
  }
  
  // may delete temp files
  public void       clear()
  {
    IO.close(_outputStream);
    _outputStream = null;
    IO.close(_inputStream);
    _inputStream  = null;
    _memBuffer    = null;
    if (_fileBuffer!=null)
    {
      // The result of delete is ignored.
      _fileBuffer.delete();
      _fileBuffer = null;
    }
  }
  
  protected void finalize()
  {
    clear();
  }
  
  public OutputStream openOutputStream() throws IOException
  {
    checkClosed();
    // Any earlier contents and temp file are discarded before writing starts.
    clear();
    _outputStream = new MyOutputStream();
    return _outputStream;
  }
  
  public InputStream  openInputStream() throws IOException
  {
    checkClosed();
    _inputStream = new MyInputStream();
    return _inputStream;
  }
  
  private void checkClosed()
  {
    if (_inputStream != null)
      throw new IllegalStateException("Input stream currently open");
    if (_outputStream != null)
      throw new IllegalStateException("Output stream currently open");
  }
  
  
  public static final int DEFAULT_MEMORY_SIZE = 1024;
  
  private int                    _maxMemSize;
  
  private ByteArrayOutputStream _memBuffer    = null;
  private File                  _fileBuffer   = null;   // used once more than _maxMemSize bytes have been written
  private MyOutputStream        _outputStream;
  private MyInputStream   _inputStream;
}
