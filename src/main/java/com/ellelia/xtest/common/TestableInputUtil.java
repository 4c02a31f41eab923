package com.ellelia.xtest.common;

import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.encoding.FileEncodingHelper;

import java.io.File;

/**
 * Testable input helpers.
 */
public final class TestableInputUtil
{
  private TestableInputUtil()
  {}

  /**
   * @return the file of the input, or null when it has none
   */
  public static File getFile( ITestableInput input )
  {
    return input instanceof IFileTestableInput ? ((IFileTestableInput)input).getFileLocation() : null;
  }

  /**
   * @return the absolute path of the file of the input, or its name when it has no file
   */
  public static String getPath( ITestableInput input )
  {
    if( input == null ) {
      return null;
    }
    File file = getFile( input );
    return file != null ? file.getAbsolutePath() : input.getName();
  }

  /**
   * @return the encoding of the file of the input as the helper finds it, or null when the input
   *         has no file
   */
  public static String getEncoding( ITestableInput input, FileEncodingHelper helper )
  {
    File file = getFile( input );
    return file != null ? helper.getEncoding( file ) : null;
  }
}
