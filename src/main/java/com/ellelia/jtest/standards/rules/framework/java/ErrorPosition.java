package com.ellelia.jtest.standards.rules.framework.java;

/**
 * Where a violation lies: start line and offset in it, end line and offset in it.
 */
public class ErrorPosition {

  private int _startLine;

  private int _startLineOffset;

  private int _endLine;

  private int _endLineOffset;

  public ErrorPosition() {
    this( JtestError.DEFAULT_LINE, JtestError.DEFAULT_START_LINE_OFFSET, JtestError.DEFAULT_LINE,
          JtestError.DEFAULT_END_LINE_OFFSET );
  }

  public ErrorPosition( int startLine, int startLineOffset, int endLine, int endLineOffset ) {
    _startLine = startLine;
    _startLineOffset = startLineOffset;
    _endLine = endLine;
    _endLineOffset = endLineOffset;
  }

  /**
   * @param aLinesOffsets start line, start offset, end line, end offset
   */
  public ErrorPosition( int[] aLinesOffsets ) {
    this( aLinesOffsets[0], aLinesOffsets[1], aLinesOffsets[2], aLinesOffsets[3] );
  }

  public int getStartLine() {
    return _startLine;
  }

  public int getStartLineOffset() {
    return _startLineOffset;
  }

  public int getEndLine() {
    return _endLine;
  }

  public int getEndLineOffset() {
    return _endLineOffset;
  }

  @Override
  public String toString() {
    return _startLine + ":" + _startLineOffset + "-" + _endLine + ":" + _endLineOffset; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
