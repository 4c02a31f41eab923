package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.implementation.DataReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.RuntimeDataFactory;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.File;
import java.io.Serializable;

/**
 * Reads the events of a runtime data file through the data reader of the metadata files.
 */
public class RuntimeDataReader implements IReader
{
  private static final String DUMPED_CLASSES_DIR = "__dumped_classes__"; //$NON-NLS-1$

  private final File _inputFile;
  private IDataReader _dataReader = null;

  public RuntimeDataReader( File inputFile )
  {
    _inputFile = inputFile;
  }

  /**
   * False when the file is missing; a file that is there but is no runtime data file of a
   * supported version throws.
   */
  @Override
  public boolean init() throws DataFileException
  {
    if (_inputFile == null || !_inputFile.isFile()) {
      RuntimeLogger.error("Runtime data file does not exist: " + _inputFile); //$NON-NLS-1$
      return false;
    }
    IDataReader dataReader = new DataReader(_inputFile, new String[] { RuntimeDataFactory.RUNTIME_DATA_ID },
        RuntimeDataFactory.RUNTIME_DATA_VERSION);
    if (!dataReader.init()) {
      throw new DataFileException("Not a runtime data file of a supported version: " + _inputFile.getAbsolutePath(), null); //$NON-NLS-1$
    }
    _dataReader = dataReader;
    return true;
  }

  /**
   * Objects of the stream that are no events are skipped.
   */
  @Override
  public IRuntimeEvent readData()
  {
    if (_dataReader == null) {
      return null;
    }
    Serializable data;
    while ((data = _dataReader.read()) != null) {
      if (data instanceof IRuntimeEvent) {
        return (IRuntimeEvent)data;
      }
    }
    return null;
  }

  @Override
  public void finish()
  {
    if (_dataReader != null) {
      _dataReader.finish();
      _dataReader = null;
    }
  }

  @Override
  public File getInputFile()
  {
    return _inputFile;
  }

  /**
   * The agent dumps the classes for JaCoCo next to the run's data, two levels above the file
   * (where the events readers look for them).
   */
  @Override
  public boolean isJacocoStream()
  {
    File parent = _inputFile.getAbsoluteFile().getParentFile();
    File grandParent = parent == null ? null : parent.getParentFile();
    return grandParent != null && new File(grandParent, DUMPED_CLASSES_DIR).isDirectory();
  }

  @Override
  public String toString()
  {
    return "RuntimeDataReader[" + _inputFile + "]"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
