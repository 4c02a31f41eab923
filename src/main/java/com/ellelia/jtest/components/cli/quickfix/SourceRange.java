/*
 * Holds a mutable, serializable copy of a range's start and end line and their offsets, so a
 * report record carries plain numbers that Jackson can write out. Each setter returns the same
 * object so values can be set in one chain.
 */
package com.ellelia.jtest.components.cli.quickfix;

import com.ellelia.xtest.common.api.ISourceRange;

import java.io.Serializable;

public class SourceRange implements Serializable {
  private static final long serialVersionUID = 1L;
  private int startLine;
  private int startLineOffset;
  private int endLine;
  private int endLineOffset;

  public int getStartLine() {
    return startLine;
  }

  public SourceRange setStartLine(int startLine) {
    this.startLine = startLine;
    return this;
  }

  public int getStartLineOffset() {
    return startLineOffset;
  }

  public SourceRange setStartLineOffset(int startLineOffset) {
    this.startLineOffset = startLineOffset;
    return this;
  }

  public int getEndLine() {
    return endLine;
  }

  public SourceRange setEndLine(int endLine) {
    this.endLine = endLine;
    return this;
  }

  public int getEndLineOffset() {
    return endLineOffset;
  }

  public SourceRange setEndLineOffset(int endLineOffset) {
    this.endLineOffset = endLineOffset;
    return this;
  }

  public static SourceRange create(ISourceRange sourceRange) {
    return new SourceRange().setStartLine(sourceRange.getStartLine()).setEndLine(sourceRange.getEndLine())
        .setStartLineOffset(sourceRange.getStartLineOffset()).setEndLineOffset(sourceRange.getEndLineOffset());
  }
}
