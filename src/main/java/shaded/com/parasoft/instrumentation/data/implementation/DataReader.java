/*
 * Reads instrumentation records from a file through a deserializer of the default kind. init
 * validates the file and creates and initializes the deserializer; read and finish forward to it.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import java.io.File;
import java.io.Serializable;

import shaded.com.parasoft.instrumentation.data.api.IDataReader;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.IDeserializer;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.SerializersFactory;
import shaded.com.parasoft.instrumentation.util.FileUtil;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

public class DataReader implements IDataReader
{
  private final File _source;
  /**
   * Stays null until init passes its file checks, so read and finish must not be called before
   * that; they would throw NullPointerException.
   */
  private IDeserializer _deserializer = null;

  public DataReader(File file)
  {
    _source = file;
  }

  @Override
  public void finish()
  {
    _deserializer.finish();
  }

  @Override
  public boolean init()
  {
    // Each failed check logs its own error and returns false before any deserializer is created,
    // in this order: null file, missing file, then unreadable file.
    if (_source == null)
    {
      RuntimeLogger.error("Cannot read instrumentation data, given file is null!"); //$NON-NLS-1$
      return false;
    }
    if (!_source.exists())
    {
      RuntimeLogger.error("Cannot read instrumentation data, file not exists: " + _source.getPath()); //$NON-NLS-1$
      return false;
    }
    if (!FileUtil.isReadable(_source))
    {
      RuntimeLogger.error("Cannot read instrumentation data, file cannot be read: " + _source.getPath()); //$NON-NLS-1$
      return false;
    }

    _deserializer = SerializersFactory.createDeserializer(SerializersFactory.SERIALIZER.getDefault(), _source);
    return _deserializer.init();
  }

  @Override
  public Serializable read() {
    return _deserializer.read();
  }
}
