/*
 * Writes objects to a file with standard Java object serialization. init opens the file and wraps
 * it in an ObjectOutputStream; it must return true before write or flush are called, because both
 * use that stream, and finish closes it. After init, write and flush log I/O errors instead of
 * throwing them.
 */
package com.ellelia.jtest.instrumentation.data.implementation.serializer.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.ellelia.jtest.instrumentation.data.implementation.serializer.ISerializer;
import com.ellelia.jtest.instrumentation.util.FileUtil;
import com.ellelia.jtest.instrumentation.util.Helper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

/** 
 * Serializer javabean object.
 * <p></p>
 * Note: Class is not threadsafe, should be used by one thread at the time
 * 
 *
 */
public class JavaSerializer implements ISerializer
{
  private final File _output;
  private ObjectOutputStream _outputStream = null;

  public JavaSerializer(File output) {
    RuntimeLogger.info("Create JavaSerializer for: " + output.getAbsolutePath());
    _output = output;
  }

  @Override
  public void finish() {
    Helper.close(_outputStream);
  }

  @Override
  public boolean init() {
    // When FileUtil reports the file as not writable, init returns false before opening anything,
    // and the stream stays null.
    if (!FileUtil.isWritable(_output)) {
      RuntimeLogger.error("File " + _output.getPath() + " has no write permissions!");
      return false;
    }
    FileOutputStream os = null;
    try {
      os = new FileOutputStream(_output);
      _outputStream = new ObjectOutputStream(os);
      return true;
    } catch (FileNotFoundException e) {
      RuntimeLogger.error(e);
      Helper.close(_outputStream);
      return false;
    } catch (IOException e) {
      RuntimeLogger.error(e);
      Helper.close(_outputStream);
      Helper.close(os);
      return false;
    }

  }

  @Override
  public void flush() {
    try {
      _outputStream.flush();
    } catch (IOException e) {
      RuntimeLogger.error(e);
    }
  }

  @Override
  public void write(Serializable object) {
    try {
      _outputStream.writeObject(object);
      // reset clears the stream's table of objects already written. Each later write then stores
      // its object in full instead of as a back reference, and the table does not grow from one
      // write to the next.
      _outputStream.reset();
    } catch (IOException e) {
      RuntimeLogger.error(e);
    }
  }
}
