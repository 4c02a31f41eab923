package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.common.api.IFileTestableInput;

import java.io.File;
import java.io.Serializable;

/**
 * The file that a duplicate-code token comes from: the testable (for the result locations) and its
 * file. Two keys are equal when their files are.
 */
public final class TestableInputKey implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final transient IFileTestableInput _input;

  private final File _file;

  public TestableInputKey( IFileTestableInput input )
  {
    _input = input;
    _file = input.getFileLocation();
  }

  public IFileTestableInput getTestableInput()
  {
    return _input;
  }

  public File getFile()
  {
    return _file;
  }

  @Override
  public boolean equals( Object obj )
  {
    return obj instanceof TestableInputKey && _file.equals( ((TestableInputKey)obj)._file );
  }

  @Override
  public int hashCode()
  {
    return _file.hashCode();
  }

  @Override
  public String toString()
  {
    return _file.getPath();
  }
}
