/*
 * Writes serializable records to a file through a serializer of the default kind. init checks the
 * target and creates the serializer, save passes each record to it, and finish is forwarded to the
 * serializer.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import java.io.File;

import shaded.com.parasoft.instrumentation.data.api.ISerializableData;
import shaded.com.parasoft.instrumentation.data.api.IWriter;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.ISerializer;
import shaded.com.parasoft.instrumentation.data.implementation.serializer.SerializersFactory;
import shaded.com.parasoft.instrumentation.util.FileUtil;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

public class DataWriter implements IWriter<ISerializableData>
{
  private final File _target;
  /**
   * Stays null until init gets past the null and writability checks; calling save or finish before
   * that throws NullPointerException.
   */
  private ISerializer _serializer = null;

  public DataWriter(File file)
  {
    _target = file;
  }

  @Override
  public void finish()
  {
    _serializer.finish();
  }

  @Override
  public boolean init()
  {
    if (_target == null)
    {
      RuntimeLogger.error("Cannot write instrumentation data, given file is null!"); //$NON-NLS-1$
      return false;
    }
    // Existence is not checked here, only writability as judged by FileUtil.
    if (!FileUtil.isWritable(_target))
    {
      RuntimeLogger.error("Cannot read instrumentation data, file cannot be written: " // $NON-NLS-1$
          + _target.getPath());
      return false;
    }

    _serializer = SerializersFactory.createSerializer(SerializersFactory.SERIALIZER.getDefault(), _target);
    return _serializer.init();
  }

  @Override
  public void save(ISerializableData data)
  {
    _serializer.write(data);
  }

}
