package com.ellelia.jtest.instrumentation.data.util;

import java.io.File;
import java.io.Serializable;

import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.api.IWriter;
import com.ellelia.jtest.instrumentation.data.implementation.AutoEndDataWriter;
import com.ellelia.jtest.instrumentation.data.implementation.DataReader;
import com.ellelia.jtest.instrumentation.data.implementation.DataWriter;

public class DataFactoryProvider {

  /**
   * Returns null, not a reader, when init fails, so callers must check for null before reading.
   */
  public static IDataReader createReader(File a_sourceFile, String[] staticDataTokens, int expectedVersion) {
    IDataReader aReader = new DataReader(a_sourceFile, staticDataTokens, expectedVersion);
    if(!aReader.init()) {
      return null;
    }
    return aReader;
  }

  public static IWriter createWriter(File a_destinationFile) {
    // Always passes "id" and 1 to the writer, whereas createAutoEndWriter takes both values from
    // the caller.
    IWriter writer = new DataWriter(a_destinationFile, "id", 1);
    if(!writer.init()) {
      return null; // NOPMD
    } else {
      return writer;
    }
  }
  
  public static IWriter createAutoEndWriter(File a_destinationFile, String channelId, int metadataVersion) {
    IWriter writer = new AutoEndDataWriter(a_destinationFile, channelId, metadataVersion);
    if(!writer.init()) {
      return null; // NOPMD
    } else {
      return writer;
    }
  }

  /**
   * A reader whose init always reports failure, whose read always yields null and whose finish
   * does nothing.
   */
  private static class EmptyDataReader implements IDataReader {

    @Override
    public void finish() {
      // do nothing
    }

    @Override
    public boolean init() {
      return false;
    }

    @Override
    public Serializable read() {
      return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] readObject(Class<T> cls) {
      return (T[]) java.lang.reflect.Array.newInstance(cls, 0);
    }
  }
}
