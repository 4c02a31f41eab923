package com.ellelia.jtest.parser.api.utils;

import com.ellelia.xtest.common.api.ISourceRange;

/**
 * IModelSourceRange interface.
 */
public interface IModelSourceRange extends ISourceRange {
  /**
   * Shared zero-length array; having no elements, it gives callers nothing to modify.
   */
  IModelSourceRange[] EMPTY = {};
  
  int OFFSET_LENGTH = 1;
  int LINE_OFFSET = 2;
  int NO_RANGE_AVAILABLE = 3;

  /**
   * File where this source range resides.
   * @return file that this source range applies to
   */
  public LineInfo.FileInfo getFile();
  
  public int getPreferedMethod();

  public int getLength();

  public int getOffset();
}
