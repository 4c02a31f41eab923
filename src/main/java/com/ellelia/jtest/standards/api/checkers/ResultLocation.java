/*
 * Identifies where a result lies as a file plus a start and end line/offset range. Equality and
 * hashing use the file's absolute path and the range. Two locations built from different file
 * objects that resolve to the same path therefore compare equal. The nested range type is
 * immutable and compares all four numbers.
 */
package com.ellelia.jtest.standards.api.checkers;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.IResultLocation;

import java.io.File;

public class ResultLocation implements IResultLocation {

  private final IFile _resource;
  private final SourceRange _sourceRange;
  
  public ResultLocation(IFile file, int startLine, int startOffset, int endLine, int endOffset) {
    _resource = file;
    _sourceRange = new SourceRange(startLine, startOffset, endLine, endOffset);
  }
  
  @Override
  public boolean equals (Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ResultLocation other = (ResultLocation) obj;
    // Compares absolute paths, not the file objects; the other side's path comes through getFile,
    // its resource's file location.
    if ( !Objects.equal(_resource.getFileLocation().getAbsolutePath(), other.getFile().getAbsolutePath())) {
      return false;

    }
    if (!Objects.equal(_sourceRange, other.getSourceRange())) {
      return false;
    }
    return true;

  }
  @Override
  public File getFile() {
    return _resource.getFileLocation();
  }
  @Override
  public ISourceRange getSourceRange() {
    return _sourceRange;
  }
  @Override
  public ITestableInput getTestableInput() {
    return _resource;
  }
  @Override
  public int hashCode() {
    // Hashes the same absolute path and range that equals compares, keeping equal locations in the
    // same hash bucket.
    return Objects.hashCode( _resource.getFileLocation().getAbsolutePath(), _sourceRange);
  }
  
  @Override
  public String toString(){
    // Shows only the file name, not its full path.
    return MoreObjects.toStringHelper( ResultLocation.class )
        .add("File", _resource.getFileLocation().getName())
        .add("Range", _sourceRange.toString())
        .toString();
  }
  
  /**
   * Private, and created only by the outer constructor, so a range never exists apart from a
   * location.
   */
  private static final class SourceRange implements ISourceRange {
    
    private final int _startLine;
    private final int _startLineOffset;
    private final int _endLine;
    private final int _endLineOffset;
    
    private SourceRange(int startLine, int startLineOffset, int endLine, int endLineOffset) {
      _startLine = startLine;
      _startLineOffset = startLineOffset;
      _endLine = endLine;
      _endLineOffset = endLineOffset;
    }

    @Override
    public boolean equals( Object obj ) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      SourceRange other = (SourceRange) obj;
      if (_endLine != other._endLine) {
        return false;
      }
      if (_endLineOffset != other._endLineOffset) {
        return false;
      }
      if (_startLine != other._startLine) {
        return false;
      }
      if (_startLineOffset != other._startLineOffset) {
        return false;
      }
      return true;
    }

    @Override
    public int getEndLine() {
      return _endLine;
    }

    @Override
    public int getEndLineOffset() {
      return _endLineOffset;
    }

    @Override
    public int getStartLine() {
      return _startLine;
    }

    @Override
    public int getStartLineOffset() {
      return _startLineOffset;
    }

    @Override
    public int hashCode() {
      // Hashes the same four fields that equals compares.
      return Objects.hashCode( _startLine, _startLineOffset, _endLine, _endLineOffset );
    }
    @Override
    public String toString() {
      return new StringBuilder()
                    .append("[").append(_startLine).append(",").append(_startLineOffset).append("]")
                    .append("[").append(_endLine).append(",").append(_endLineOffset).append("]")
                 .toString();
    }
    
  }
}
