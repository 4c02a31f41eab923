package com.ellelia.jtest.xtest.common.text;

/**
 * Indentation changes recorded per line (0-based) of a source file, in indentation levels:
 * <ul>
 * <li>the offset of a line changes the level of the lines after it (an opening brace adds one,
 * a closing one takes one away);</li>
 * <li>the additional offset is required on that line only (a continuation line);</li>
 * <li>the optional offset is allowed on that line only, on top of the required level.</li>
 * </ul>
 * Changes recorded for the same line add up; lines outside the file are ignored.
 */
public class IndentationMap
{
  private final int _iSpacesPerLevel;
  private final int[] _aiOffsets;
  private final int[] _aiAdditional;
  private final int[] _aiOptional;

  /**
   * @param iLineCount the number of lines of the file
   * @param iSpacesPerLevel the number of spaces of one indentation level
   */
  public IndentationMap( int iLineCount, int iSpacesPerLevel )
  {
    int iCount = Math.max( iLineCount, 0 );
    _iSpacesPerLevel = iSpacesPerLevel;
    _aiOffsets = new int[iCount];
    _aiAdditional = new int[iCount];
    _aiOptional = new int[iCount];
  }

  public void indent( int iLine, int iLevels )
  {
    add( _aiOffsets, iLine, iLevels );
  }

  public void indentAdditional( int iLine, int iLevels )
  {
    add( _aiAdditional, iLine, iLevels );
  }

  public void indentOptional( int iLine, int iLevels )
  {
    add( _aiOptional, iLine, iLevels );
  }

  public int getIndentationOffset( int iLine )
  {
    return get( _aiOffsets, iLine );
  }

  public int getAdditionalIndentationOffset( int iLine )
  {
    return get( _aiAdditional, iLine );
  }

  public int getOptionalIndentationOffset( int iLine )
  {
    return get( _aiOptional, iLine );
  }

  /**
   * Checks the indentation of a line, tabs already expanded to spaces. It is valid when its
   * width is the line's required level (the expected level plus the additional offset) in spaces,
   * or that width plus the line's optional levels.
   *
   * @param sIndentation the white space before the first character of the line
   * @param aiExpectedLevels the expected level of each line
   * @param iLine the line
   */
  public boolean isValidIndentation( String sIndentation, int[] aiExpectedLevels, int iLine )
  {
    int iExpected = iLine >= 0 && iLine < aiExpectedLevels.length ? aiExpectedLevels[iLine] : 0;
    int iRequired = ( iExpected + getAdditionalIndentationOffset( iLine ) ) * _iSpacesPerLevel;
    int iActual = sIndentation == null ? 0 : sIndentation.length();
    if( iActual == iRequired ) {
      return true;
    }
    int iOptional = getOptionalIndentationOffset( iLine );
    return iOptional != 0 && iActual == iRequired + iOptional * _iSpacesPerLevel;
  }

  private static void add( int[] aiValues, int iLine, int iLevels )
  {
    if( iLine >= 0 && iLine < aiValues.length ) {
      aiValues[iLine] += iLevels;
    }
  }

  private static int get( int[] aiValues, int iLine )
  {
    return iLine >= 0 && iLine < aiValues.length ? aiValues[iLine] : 0;
  }
}
