/*
 * Static factories that build a reader, a plain writer or an auto-end writer over a file and call
 * its init. Each returns the object only when init succeeds and returns null otherwise, so callers
 * must check the result before using it.
 */
package shaded.com.parasoft.instrumentation.data.api;

import java.io.File;

import shaded.com.parasoft.instrumentation.data.implementation.AutoEndDataWriter;
import shaded.com.parasoft.instrumentation.data.implementation.DataReader;
import shaded.com.parasoft.instrumentation.data.implementation.DataWriter;

public class DataFactoryProvider
{

  public static IDataReader createReader(File file)
  {
    IDataReader reader = new DataReader(file);
    return reader.init() ? reader : null;
  }

  public static IWriter createWriter(File file)
  {
    IWriter writer = new DataWriter(file);
    return writer.init() ? writer : null;
  }

  public static IWriter createAutoEndWriter(File file)
  {
    IWriter writer = new AutoEndDataWriter(file);
    return writer.init() ? writer : null;
  }

}
