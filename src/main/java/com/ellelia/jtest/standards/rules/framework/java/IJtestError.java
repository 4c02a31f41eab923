package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.xtest.results.api.IPathElement;

import java.util.Map;

/**
 * A rule finding before it becomes a result. JavaRule passes the start offset minus one and the
 * end offset unchanged, so start offset 5 becomes 4 in the result location while end offset 9
 * stays 9.
 */
public interface IJtestError {
  /**
   * Returns the resource for error.
   */
  IFile getFile();

  /**
   * Returns the error message.
   */
  String getErrorMessage();

  /**
   * Returns line number of a place that error position starts.
   * 
   * @return start line number
   */
  int getStartLine();

  /**
   * Returns offset of a place that error position starts.
   * 
   * @return start line offset
   */
  int getStartLineOffset();

  /**
   * Returns line number of a place that error position ends.
   * 
   * @return end line number
   */
  int getEndLine();

  /**
   * Returns offset of a place that error position ends.
   * 
   * @return end line offset
   */
  int getEndLineOffset();

  /**
   * Returns marker attributes specific to error when adding it to a resource.
   * 
   * @return extra marker attributes
   */
  Map<String, String> getExtraMarkerAttributes();

  /**
   * @return true if error is a Duplicate code error
   */
  boolean isDupCodeError();

  /**
   * @return path elements of the error
   */
  IPathElement[] getPathElements();
}
