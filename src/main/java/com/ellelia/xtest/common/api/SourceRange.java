package com.ellelia.xtest.common.api;

/**
 * Plain value implementation of {@link ISourceRange}. Its text form (see {@link #dumpToString})
 * is {@code startLine:startLineOffset:endLine:endLineOffset}.
 */
public class SourceRange implements ISourceRange
{
  private static final char _SEPARATOR = ':';

  private final int _iStartLine;
  private final int _iStartLineOffset;
  private final int _iEndLine;
  private final int _iEndLineOffset;

  /**
   * A range covering the whole of one line.
   */
  public SourceRange( int iLine )
  {
    this( iLine, 0, iLine, 0 );
  }

  public SourceRange( int iStartLine, int iStartLineOffset, int iEndLine, int iEndLineOffset )
  {
    _iStartLine = iStartLine;
    _iStartLineOffset = iStartLineOffset;
    _iEndLine = iEndLine;
    _iEndLineOffset = iEndLineOffset;
  }

  @Override
  public int getStartLine()
  {
    return _iStartLine;
  }

  @Override
  public int getStartLineOffset()
  {
    return _iStartLineOffset;
  }

  @Override
  public int getEndLine()
  {
    return _iEndLine;
  }

  @Override
  public int getEndLineOffset()
  {
    return _iEndLineOffset;
  }

  /**
   * @return the text form of the range, or null for a null range
   */
  public static String dumpToString( ISourceRange range )
  {
    if( range == null ) {
      return null;
    }
    return "" + range.getStartLine() + _SEPARATOR + range.getStartLineOffset() + _SEPARATOR + range.getEndLine() //$NON-NLS-1$
        + _SEPARATOR + range.getEndLineOffset();
  }

  /**
   * Reads the form written by {@link #dumpToString}.
   *
   * @return the range, or null when the text is not of that form
   */
  public static SourceRange parseString( String sRange )
  {
    if( sRange == null ) {
      return null;
    }
    String[] asParts = sRange.trim().split( String.valueOf( _SEPARATOR ) );
    if( asParts.length != 4 ) {
      return null;
    }
    try {
      return new SourceRange( Integer.parseInt( asParts[0].trim() ),
                              Integer.parseInt( asParts[1].trim() ),
                              Integer.parseInt( asParts[2].trim() ),
                              Integer.parseInt( asParts[3].trim() ) );
    } catch( NumberFormatException e ) {
      return null;
    }
  }

  @Override
  public boolean equals( Object obj )
  {
    if( this == obj ) {
      return true;
    }
    if( !(obj instanceof SourceRange) ) {
      return false;
    }
    SourceRange other = (SourceRange)obj;
    return _iStartLine == other._iStartLine && _iStartLineOffset == other._iStartLineOffset
        && _iEndLine == other._iEndLine && _iEndLineOffset == other._iEndLineOffset;
  }

  @Override
  public int hashCode()
  {
    return ((_iStartLine * 31 + _iStartLineOffset) * 31 + _iEndLine) * 31 + _iEndLineOffset;
  }

  @Override
  public String toString()
  {
    return dumpToString( this );
  }
}
