/*
 * Pairs a testable input with a source range as an immutable value whose equality, hash and text
 * form are built from both fields.
 */
package com.ellelia.xtest.results.api;

import com.ellelia.xtest.common.UObject;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;

/**
 * A result location made of a testable input and a source range; a single line gives a range over
 * the whole line.
 */
public class ResultLocation implements IResultLocation {

  private final ITestableInput _input;

  private final ISourceRange _sourceRange;

  public ResultLocation( ITestableInput input, ISourceRange sourceRange ) {
    _input = input;
    _sourceRange = sourceRange;
  }

  /**
   * The single-line form hands the line to SourceRange's int constructor.
   */
  public ResultLocation( ITestableInput input, int iLine ) {
    this( input, new SourceRange( iLine ) );
  }

  @Override
  public ITestableInput getTestableInput() {
    return _input;
  }

  @Override
  public ISourceRange getSourceRange() {
    return _sourceRange;
  }

  @Override
  public boolean equals( Object obj ) {
    // A location of another IResultLocation type is never equal, even when it has the same input
    // and range.
    if( !(obj instanceof ResultLocation) ) {
      return false;
    }
    ResultLocation other = (ResultLocation)obj;
    return UObject.equals( _input, other._input ) && UObject.equals( _sourceRange, other._sourceRange );
  }

  @Override
  public int hashCode() {
    // Each null field counts as 0; for example, input hash 7 and range hash 2 give 7 * 31 + 2 =
    // 219.
    return (_input == null ? 0 : _input.hashCode()) * 31 + (_sourceRange == null ? 0 : _sourceRange.hashCode());
  }

  @Override
  public String toString() {
    // Concatenation prints a null field as null.
    return _input + ":" + _sourceRange;
  }
}
