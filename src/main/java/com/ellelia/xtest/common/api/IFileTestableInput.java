package com.ellelia.xtest.common.api;

import java.io.File;

/**
 * A testable input backed by a file on disk.
 */
public interface IFileTestableInput extends ITestableInput
{
  /**
   * @return the file this input stands for
   */
  File getFileLocation();
}
