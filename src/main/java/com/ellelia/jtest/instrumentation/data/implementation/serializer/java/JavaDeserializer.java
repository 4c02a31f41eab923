/*
 * Reads Serializable objects one at a time from a file written with Java object serialization.
 * Callers run init first, then call read repeatedly until it returns null, then call finish to
 * close the stream. All three share the single stream field.
 */
package com.ellelia.jtest.instrumentation.data.implementation.serializer.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import com.ellelia.jtest.instrumentation.data.api.IEndStreamMarker;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.IDeserializer;
import com.ellelia.jtest.instrumentation.util.FileUtil;
import com.ellelia.jtest.instrumentation.util.Helper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

/** 
 * Deserializer javabean object.
 * <p></p>
 * Note: Class is not threadsafe, should be used by one thread at the time
 *
 */
public class JavaDeserializer implements IDeserializer
{
  private final File _input;
  /**
   * Stays null until init succeeds, and read dereferences it, so read must only follow an init
   * that returned true.
   */
  private ObjectInputStream _inputStream = null;

  public JavaDeserializer(File input) {
    RuntimeLogger.info("Create JavaDeserializer for: " + input.getAbsolutePath());
    _input = input;
  }

  @Override
  public void finish() {
    Helper.close(_inputStream);
  }

  @Override
  public boolean init() {
    // An unreadable file is reported only through the false result, with nothing logged.
    if (!FileUtil.isReadable(_input)) {
      return false;
    }
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(_input);
      // The ObjectInputStream constructor reads the stream header at once, so an empty or non-Java
      // file fails here with an IOException.
      _inputStream = new ObjectInputStream(fis);
      return true;
    } catch (FileNotFoundException fnfe) {
      RuntimeLogger.error(fnfe);
      Helper.close(fis);
      Helper.close(_inputStream);
    } catch (IOException ioe) {
      RuntimeLogger.error(ioe);
      Helper.close(fis);
      Helper.close(_inputStream);
    }
    return false;
  }

  @Override
  public Serializable read() {
    try {
      Object object = _inputStream.readObject();
      // The end marker ends the stream as null, the same result as a read error below.
      if (object instanceof IEndStreamMarker) {
        return null;
      }
      return (Serializable)object;
    } catch (IOException ioe) {
      RuntimeLogger.error(ioe);
    } catch (ClassNotFoundException cnfe) {
      RuntimeLogger.error(cnfe);
    }
    return null;
  }
}
