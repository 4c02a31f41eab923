/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.location;

import java.io.File;

/**
 * A range of a source file: lines (1-based) and offsets within those lines.
 */
public final class SourceLocation {

  private final File _file;
  private final String _sEncoding;
  private final int _startLine;
  private final int _startLineOffset;
  private final int _endLine;
  private final int _endLineOffset;

  public SourceLocation( File file, String sEncoding, int startLine, int startLineOffset, int endLine, int endLineOffset ) {
    _file = file;
    _sEncoding = sEncoding;
    _startLine = startLine;
    _startLineOffset = startLineOffset;
    _endLine = endLine;
    _endLineOffset = endLineOffset;
  }

  public File getFile() {
    return _file;
  }

  public String getEncoding() {
    return _sEncoding;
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
    return (_file == null ? "" : _file.getName()) + ':' + _startLine + ':' + _startLineOffset;
  }
}
