package com.ellelia.jtest.instrumentation.data.runtime.api;

import com.ellelia.jtest.instrumentation.data.runtime.implementation.RuntimeDataReader;

import java.io.File;

/**
 * Gives the reader of a runtime data file. The file is a data stream (Kryo or Java serializer, as
 * the metadata) written under the channel id RUNTIME_DATA_ID, version RUNTIME_DATA_VERSION, holding
 * the events one by one up to the end stream marker.
 */
public final class RuntimeDataFactory
{
  public static final String RUNTIME_DATA_ID = "JRTD"; //$NON-NLS-1$

  public static final int RUNTIME_DATA_VERSION = 2;

  private RuntimeDataFactory()
  {
  }

  public static IReader createReader( File runtimeDataFile )
  {
    return new RuntimeDataReader(runtimeDataFile);
  }
}
