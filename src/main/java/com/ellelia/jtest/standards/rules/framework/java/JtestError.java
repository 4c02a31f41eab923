package com.ellelia.jtest.standards.rules.framework.java;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.xtest.results.api.IPathElement;

import java.util.HashMap;
import java.util.Map;

/**
 * This class used to make violation report.<br>
 * This class report one contiguous block of line.
 */
public class JtestError implements IJtestError {

  /**
   * getExtraMarkerAttributes returns this map itself, so changes made by callers land in this
   * error.
   */
  private final Map<String, String> _hExtraMarkerAttributes = new HashMap<>();
  private IFile _file = null;
  private int _startLine;
  private int _startLineOffset;
  private int _endLineOffset;
  private int _endLine;
  private final String _sMessage;

  public static final int DEFAULT_LINE = 1;
  public static final int DEFAULT_START_LINE_OFFSET = 1;
  public static final int DEFAULT_END_LINE_OFFSET = 0;



  /**
   * Only the four numbers are kept, not the position object. A null position throws
   * NullPointerException.
   */
  public JtestError( final ErrorPosition position, final String message ) {
    this( position.getStartLine(), position.getStartLineOffset(), position.getEndLine(), position.getEndLineOffset(), message );
  }


  /**
   * @param startLine Line number where the violation starts
   * @param startLineOffset character offset from start of the line where violation begins
   * @param endLine Line number where the violation ends
   * @param endLineOffset character offset from start of the line where violation ends
   * @param message violation message
   */
  public JtestError( final int startLine,
                     final int startLineOffset,
                     final int endLine,
                     final int endLineOffset,
                     final String message ) {
    _startLine = startLine;
    _startLineOffset = startLineOffset;
    _endLine = endLine;
    _endLineOffset = endLineOffset;
    _sMessage = message;
  }


  /**
   * Creates an error with no location information and an empty message.
   * Location fields are set to -1.
   */
  protected JtestError() {
    // -1 in every location field marks an error with no position.
    _startLine = -1;
    _startLineOffset = -1;
    _endLine = -1;
    _endLineOffset = -1;
    _sMessage = "";
  }


  /**
   * Add user-defined extra marker attribute.<br>
   * Attributes are used to add additional information about marker.
   * 
   * @param key Key
   * @param value Value
   */
  public final void addExtraMarkerAttribute( final String key, final String value ) {
    // Null keys or values are dropped silently, so the map never holds nulls.
    if( ( key != null ) && ( value != null ) ) {
      _hExtraMarkerAttributes.put( key, value );
    }
  }


  @Override
  public final int getEndLine() {
    return _endLine;
  }


  @Override
  public final int getEndLineOffset() {
    return _endLineOffset;
  }


  @Override
  public final String getErrorMessage() {
    return _sMessage;
  }


  @Override
  public final Map<String, String> getExtraMarkerAttributes() {
    return _hExtraMarkerAttributes;
  }


  @Override
  public final IFile getFile() {
    return _file;
  }


  @Override
  public final int getStartLine() {
    return _startLine;
  }


  @Override
  public final int getStartLineOffset() {
    return _startLineOffset;
  }


  /**
   * Set out file.
   * 
   * @param file the file to set
   */
  public void setFile(IFile file) {
    // Null by default. When set, JtestRule reports the error against this file in place of the
    // rule's current file.
    this._file = file;
  }


  @Override
  public boolean isDupCodeError() {
    // Always false here, so JtestRule converts this error through toJtestStandardsCheckerError.
    return false;
  }


  @Override
  public IPathElement[] getPathElements() {
    // Returns a new empty array on every call.
    return new IPathElement[0];
  }


  @Override
  public String toString() {
    // Start and end use different separators. Example: JtestError{Position=[3,5]:[3:12],
    // Message=msg}.
    return MoreObjects.toStringHelper( JtestError.class )
                      .add( "Position".intern(), new StringBuilder( "[" ).append( _startLine ).append( "," )
                                                                         .append( _startLineOffset ).append( "]" )
                                                                         .append( ":" )
                                                                         .append( "[" ).append( _endLine ).append( ":" )
                                                                         .append( _endLineOffset ).append( "]" ).toString() )
                      .add( "Message".intern(), _sMessage )
                      .toString();
  }
}
