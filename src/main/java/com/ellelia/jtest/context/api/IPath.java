package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ITestableInput;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface IPath extends ITestableInput {

  /**
   * May return null, so check before using it as a file system path.
   */
  public @CheckForNull String toOsString();

  /**
   * Appends a segment to the end of this IPath.
   *
   * @param segment the segment to append to this path
   */
  public void append( @Nonnull String segment );

}
