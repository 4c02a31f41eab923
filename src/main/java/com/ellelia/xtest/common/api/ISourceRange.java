package com.ellelia.xtest.common.api;

/**
 * A range in a source file: lines are 1-based, line offsets 0-based.
 */
public interface ISourceRange
{
  int getStartLine();

  int getStartLineOffset();

  int getEndLine();

  int getEndLineOffset();
}
