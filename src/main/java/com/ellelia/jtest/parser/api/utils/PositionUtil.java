/*
 * Answers position questions about a text buffer: which line an offset falls on, where a line
 * starts and ends, how far it is indented, and where the next or previous character of a given
 * class lies. Line facts come from an array built per content string by splitting it into lines
 * and recording each line's absolute first and last offsets. That array is kept in a static
 * results cache, and offsets are mapped to lines by binary search over it. The per-line records
 * also store first and last non-whitespace offsets and indentation once computed, so repeated
 * queries on the same array skip the rescans. Character scans run through a few private walkers
 * that step left or right one index at a time and stop on a class test, while two further methods
 * turn line and column pairs into offsets and back using line-end tables from LineInfo.
 */
package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.exception.ComputeOffsetException;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.common.UIO;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides content related utility methods.
 */
public final class PositionUtil implements IJtestLogger
{
  /**
   * All members are static; the private constructor keeps the class from being instantiated.
   */
  private PositionUtil()
  {
    // do not implement
  }

  /** The platform line separator. */
  public final static String NEWLINE = IStringConstants.LINE_SEPARATOR;
  public final static String DEFAULT_NEWLINE = "\n"; //$NON-NLS-1$
  public final static String EMPTY = ""; //$NON-NLS-1$
  public final static String SPACE = " "; //$NON-NLS-1$

  /**
   * CR and NL are the only characters the line, trim and newline helpers treat as line breaks; SP
   * and TAB are the only whitespace that isWhiteSpace and the indentation counters recognize.
   */
  public final static char CR = '\r';
  public final static char NL = '\n';
  public final static char TAB = '\t';
  public final static char SP = ' ';
  public final static char STAR = '*';

  /**
   * Returns a sub-content since starting position end before ending position, and the end of the sub-content is end with <code>end_with</code>.
   */
  public static String getContentStringBetween( String content, int start, int end, String end_with )
  {
    String sub_content = UString.substring( content, start, end );

    // When end_with is null or only whitespace the raw range is returned as it is, without the
    // trailing-whitespace trim further down.
    if( end_with == null || end_with.trim().length() <= 0 ) { // end_with is empty
      return sub_content;
    }

    // The last occurrence is used, and a match at index 0 is ignored because the test is ep > 0,
    // so this cut never leaves an empty string. Example: sub-content "a = b ;" with end_with ";"
    // gives ep 6 and keeps "a = b ".
    int ep = sub_content.lastIndexOf( end_with );
    if( ep > 0 ) { // end of string with destination characters.
      sub_content = UString.substring( sub_content, 0, ep );
    }

    // Walks back to the last character that is not whitespace by Character.isWhitespace, newlines
    // included; i ends at -1 when the whole string is whitespace, which yields an empty result.
    // Continuing the example, "a = b " becomes "a = b".
    int i = 0;
    for( i = sub_content.length() - 1; i >= 0; i-- ) {
      char c = sub_content.charAt( i );
      if( !Character.isWhitespace( c ) ) {
        break;
      }
    }

    sub_content = UString.substring( sub_content, 0, i + 1 );
    return sub_content;
  }

  /**
   * Returns the difference integer of the content between giving position and the first position of the line.
   * @param content The content.
   * @param position The starting position.
   * @param non_white_char If the first position of the line should be the first non-white character of the line.
   * @return the difference integer, or a negative value if the first position lies after <code>position</code>
   * or cannot be found. e.g.,
   * <pre>
   * <code>content = "&nbsp;&nbsp;&nbsp;abc"; position = 4; non_white_char = true;</code>
   * return 1. e.g.,
   * <code>content = "&nbsp;&nbsp;&nbsp;abc"; position = 4; non_white_char = false;</code>
   * return 4. e.g.,
   * <code>content = "\t\tabc"; position = 2; non_white_char = false;</code>
   * return 2. e.g.,
   * <code>content = "\t\tabc"; position = 2; non_white_char = true;</code>
   * return 0.
   * </pre>
   * @see {@link #getFirstPositionOnLine(String, int, boolean)}
   */
  public static int getPosDiffFromFirstPosOfLine( String content, int position, boolean non_white_char )
  {
    // The line is taken from position itself, so the start found is on the same line. A failed
    // lookup hands -1 on as the line, and getFirstPositionOnLine answers -1 for it.
    int pos = getFirstPositionOnLine( content, getLine( content, position ), non_white_char );
    if( pos < 0 ) {
      return pos;
    }
    if( pos <= position ) {
      return position - pos;
    }
    // Reached only when non_white_char is set and position sits in the leading whitespace, before
    // the line's first non-white character.
    return -1;
  }

  /**
   * Returns the spaces difference between <code>position</code> which is usually a non-white character and the first position of the line.
   * Unlike {@link #getPosDiffFromFirstPosOfLine(String, int, boolean)}, this method
   * converts tabs and spaces into an integer as common measurement.
   * @param file The file to content.
   * @param content the content.
   * @param position the current position.
   * @param non_white_char the non-white character.
   * @return the space difference
   */
  public static int getSpacesDiffFromFirstPosOfLine( IFile file, String content, int position, boolean non_white_char )
  {
    // Works in two steps: the character distance from the chosen line start, then the text in
    // between measured in columns.
    int diff = getPosDiffFromFirstPosOfLine( content, position, non_white_char );
    if( diff < 0 ) {
      return -1;
    }

    // The slice runs from the chosen line start up to but not including position. Example:
    // "\t\tab" with position 4 and non_white_char false gives diff 4, slice "\t\tab" and, at one
    // column per tab, 4; with non_white_char true the diff is 2, the slice is "ab" and the result
    // is 2, since every character other than a tab counts as one.
    String str = substring( content, position - diff, position );
    return getIndentationNumber( file, str );

  }

  /**
   * Returns the difference integer of the content between giving position and the last position of the line.
   * @param content The content.
   * @param position The starting position.
   * @param non_white_char If the last position of the line should be the last non-white character of the line.
   * @return the difference integer, or a negative value if the last position lies before <code>position</code>
   * or cannot be found.
   * @see {@link #getLastPositionOnLine(String, int, boolean)}
   */
  public static int getPosDiffFromLastPosOfLine( String content, int position, boolean non_white_char )
  {
    // Mirror of the first-position case on position's own line: -1 comes back when position lies
    // after the chosen end, for example on the line terminator or, with non_white_char set, in
    // trailing whitespace.
    int pos = getLastPositionOnLine( content, getLine( content, position ), non_white_char );
    if( pos < 0 ) {
      return pos;
    }
    if( position <= pos ) {
      return pos - position;
    }
    return -1;
  }

  /**
   * Returns the spaces difference between <code>position</code> which is usually a non-white character and the end of the line.
   * @param file The file to content.
   * @param content the content.
   * @param position the current position.
   * @param non_white_char the non-white character.
   * @return the space difference
   */
  public static int getSpacesDiffFromLastPosOfLine( IFile file, String content, int position, boolean non_white_char )
  {
    int diff = getPosDiffFromLastPosOfLine( content, position, non_white_char );
    if( diff < 0 ) {
      return -1;
    }

    // The slice starts at position and stops just before the line's last position, so the
    // character at that last position is not counted.
    String str = substring( content, position, position + diff );
    return getIndentationNumber( file, str );
  }

  /**
   * Returns the indentation of giving line in content.
   * @param file The file to content.
   * @param content The content to get indentation.
   * @param line The line to get indentation.
   * @return The indentation of giving line in giving content.
   */
  public static String getIndentation( IFile file, String content, int line )
  {
    // Converts the column count from getIndentationOnLine into that many spaces, so tabs in the
    // source come back as spaces.
    int indent = getIndentationOnLine( file, content, line );
    return generateIndent( indent );
  }

  /** Returns the indentation number (the 2nd parameter) of compare base the number of tab. */
  public static int getIndentationNumber( IFile file, String indentation )
  {
    // Every character is counted, not only whitespace: a tab weighs the spaces-per-tab value, CR
    // and NL weigh nothing, and anything else weighs one. Example: " \t x\n" holds two spaces, one
    // tab and an x, so with one column per tab the result is 4.
    int tab = getSpacesPerTab( file );

    if( indentation == null || EMPTY.equals( indentation ) ) {
      return 0;
    }
    int num_of_tab = 0;
    int num_of_space = 0;
    for( int i = 0, length = indentation.length(); i < length; ++i ) {
      char c = indentation.charAt( i );
      if( c == TAB ) {
        ++num_of_tab;
      }
      else if( c == CR || c == NL ) {
        continue;
      }
      else {
        ++num_of_space;
      }
    }

    // final indentation
    int indentation_f = num_of_space + num_of_tab * tab;
    return indentation_f;
  }

  /**
   * Returns the indentation of the giving line in content.
   * @param file The file to content.
   * @param content The content to get indentation.
   * @param line The line to get indentation.
   * @return The indentation of the giving line in giving content.
   */
  public static int getIndentationOnLine( IFile file, String content, int line )
  {

    // The line's record comes from the cached array; null means content is null, line is below 1,
    // or line is past the last line, and 0 is returned for all of these.
    PositionInfo info = (PositionInfo)getPositionInfo( content, line, -1 );
    if( info == null ) {
      return 0; // error happened
    }

    // A value other than -1 was stored by an earlier call for this line and is returned without
    // rescanning.
    if( info.getIndentation() != -1 ) {
      return info.getIndentation();
    }

    final String subcontent = info.getLineString();
    if( subcontent == null ) {
      return 0; // error happened
    }

    int count = 0;

    int tabps = getSpacesPerTab( file );

    // Only the leading run of spaces and tabs counts; the first other character, a newline
    // included, ends the scan. Example: "\t  x" gives 1 + 2 = 3 at one column per tab.
    for( int i = 0, length = subcontent.length(); i < length; ++i ) {

      if( subcontent.charAt( i ) == SP ) {
        ++count;
        continue;
      }
      if( subcontent.charAt( i ) == TAB ) {
        count += tabps;
        continue;
      }
      break;
    }

    // Stored on the cached record so later lookups of this line return it directly.
    info.setIndentation( count );

    return count;
  }

  /**
   * Returns the spaces per Tab of the file.
   * @param file The file to content.
   * @return The spaces per Tab of the file.
   */
  public static int getSpacesPerTab( IFile file )
  {
    // Always 1 whatever the file, so every indentation helper counts a tab as one column and
    // toSpace and getSpaceStringPerTab turn a tab into a single space.
    return 1;
  }

  /**
   * Replace all tabs with spaces.
   * @param file The file to content.
   * @param indent The value to be replace.
   * @return The value of replaced tabs.
   */
  public static String toSpace( IFile file, String indent )
  {
    // A null indent gives null rather than an empty string.
    if( indent == null ) {
      return null;
    }

    StringBuilder new_indent = new StringBuilder( EMPTY );

    // The replacement for one tab is built once from the tab width and appended for each tab;
    // every other character, newlines included, is copied unchanged.
    int spaces = getSpacesPerTab( file );
    String tab = EMPTY;
    for( int i = 0; i < spaces; i++ ) {
      tab += ' ';
    }

    for( int i = 0, len = indent.length(); i < len; i++ ) {
      char c = indent.charAt( i );
      if( c == TAB ) {
        new_indent.append( tab );
      }
      else {
        new_indent.append( c );
      }

    }
    return new_indent.toString();
  }

  /**
   * Returns a string representing the content of one Tab as a string of spaces.
   * @param file The file to content.
   * @return A string representing the content of one Tab as a string of spaces.
   */
  public static String getSpaceStringPerTab( IFile file )
  {
    // With the current tab width of 1 this is always a single space.
    int spaces = getSpacesPerTab( file );
    StringBuffer tab = new StringBuffer( EMPTY );

    for( int i = 0; i < spaces; i++ ) {
      tab.append( ' ' );
    }
    return tab.toString();
  }

  /**
   * Generate the indentation by using spaces.
   * @param spaces The spaces number.
   * @return The indentation.
   */
  public static String generateIndent( int spaces )
  {
    // A count of zero or below gives the empty string, since the loop does not run.
    String sp = EMPTY;
    for( int i = 0; i < spaces; i++ ) {
      sp += SPACE;
    }
    return sp;
  }

  /**
   * Returns the absolute offset of the line's first character or, with non_white_char, of its
   * first character other than space, tab, CR or NL; -1 for null content, a line below 1, or a
   * line past the end.
   */
  public static int getFirstPositionOnLine( String content, int line, boolean non_white_char )
  {
    if( line <= 0 || content == null ) {
      return -1;
    }
    PositionInfo pinfo = (PositionInfo)getPositionInfo( content, line, -1 );
    if( pinfo == null ) {
      return -1;
    }
    int position = pinfo.getFirstPosition();

    if( non_white_char ) {
      // -1 means not yet computed for this record; a value is stored in both branches below, so
      // the search runs at most once per line of a cached array.
      if( pinfo.getFirstNonWhitespacePosition() == -1 ) {
        int pos2 = nextNonWhitespaceCharacter( content, position, true );
        if( getLine( content, pos2 ) == line ) {
          pinfo.setFirstNonWhitespacePosition( pos2 );
          position = pos2;
        }
        else {
          // pos2 is not on this line, so fall back to the first position of the line
          pinfo.setFirstNonWhitespacePosition( position );
        }
      }
      else {
        position = pinfo.getFirstNonWhitespacePosition();
      }
    }

    return position;
  }

  /**
   * Without non_white_char the stored last offset is returned, which excludes the line terminator;
   * with it, the offset of the last letter, digit or listed symbol on the line.
   */
  public static int getLastPositionOnLine( String content, int line, boolean non_white_char )
  {
    if( line <= 0 || content == null ) {
      return -1;
    }

    PositionInfo info = (PositionInfo)getPositionInfo( content, line, -1 );
    if( info == null ) {
      return -1;
    }

    // is not non_white_char
    if( !non_white_char ) {
      return info.getLastPosition();
    }

    // equals short-cut
    if( info.getLastNonWhitespacePosition() != -1 ) {
      return info.getLastNonWhitespacePosition();
    }

    int position = info.getFirstPosition();
    if( position < 0 ) {
      return -1;
    }
    String subcontent = info.getLineString();
    if( subcontent == null ) {
      return -1;
    }

    // Scans the line text backwards; only letters, digits and the characters of isJavaSymbol and
    // isNonJavaSymbol count, so other characters such as a backslash are passed over like
    // whitespace. Offsets in the line text add directly to the first position because the text
    // starts there.
    int offset = 0;
    for( offset = subcontent.length() - 1; offset >= 0; --offset ) {
      if( isNonWhiteSpaceCharacter( subcontent, offset ) ) {
        break;
      }
    }

    // A line with no counted character leaves offset at -1, clamped to 0, so the result falls back
    // to the line's first position. Example: line "  x;  \n" starting at 10 stops at the
    // semicolon, offset 3, and returns 13.
    offset = offset < 0 ? 0 : offset;
    position += offset;
    if( non_white_char ) {
      info.setLastNonWhitespacePosition( position );
    }
    return position;
  }

  /**
   * Binary-searches the cached array for the line whose first offset is at or before position; the
   * answer is 1-based, or -1 for null content or a position that is negative or at or past the
   * end.
   */
  public static int getLine( String content, int position )
  {
    IPositionInfo info = getPositionInfo( content, -1, position );
    return info == null ? -1 : info.getLine();

  }

  /**
   * @param content The content to get total lines.
   * @return The total lines on giving content.
   */
  public static int totalLines( String content )
  {
    // Slot 0 of the array is never filled, so the line count is one less than the array length.
    PositionInfo[] infoArray = (PositionInfo[])POSITION_MAP_CACHE.getResultNoExceptions( new Object[]{ content } );
    return infoArray.length - 1;
  }

  /**
   * Return the next not blank line.
   * @param content The content to check the next line.
   * @param i_line current line's number
   * @param b_forward forward: return next not blank line, backward: return previous not blank line.
   * @return The next not blank line, or <code>null</code> if there is none.
   */
  public static IPositionInfo getNextNonblankLine( String content, int i_line, boolean b_forward )
  {
    for( int i = i_line;; ) {
      if( b_forward ) {
        ++i;
      }
      else {
        --i;
      }

      IPositionInfo ipi = getPositionInfo( content, i, -1 );
      if( ipi == null || !ipi.isBlankLine() ) {
        return ipi;
      }
    }
  }

  /**
   * The indexOf, lastIndexOf, charAt and substring wrappers forward to the String methods of the
   * same name and keep their results and exceptions, such as -1 for no match.
   */
  public static int indexOf( String content, char ch )
  {
    return indexOf( content, ch, 0 );
  }

  public static int indexOf( String content, String str )
  {
    return indexOf( content, str, 0 );
  }

  public static int indexOf( String content, char ch, int from )
  {
    return content.indexOf( ch, from );
  }

  public static int indexOf( String content, String str, int from )
  {
    return content.indexOf( str, from );
  }

  public static int lastIndexOf( String content, char ch )
  {
    // Starting from the last index is the same as searching the whole string; for an empty content
    // from is -1 and String.lastIndexOf returns -1.
    return lastIndexOf( content, ch, content.length() - 1 );
  }

  public static int lastIndexOf( String content, String str )
  {
    return lastIndexOf( content, str, content.length() - 1 );
  }

  public static int lastIndexOf( String content, char ch, int from )
  {
    return content.lastIndexOf( ch, from );
  }

  public static int lastIndexOf( String content, String str, int from )
  {
    return content.lastIndexOf( str, from );
  }

  public static char charAt( String content, int position )
  {
    return content.charAt( position );
  }

  public static String substring( String content, int start, int end )
  {
    return content.substring( start, end );
  }

  public static String substring( String content, int start )
  {
    return content.substring( start );
  }

  /**
   * The trim family maps onto trim(head, tail, whitespace, newline): NewLine variants strip only
   * CR and NL, Whitespace variants only spaces and tabs, and WhitespaceCharacter variants strip
   * both.
   */
  public static String trimHeadNewLine( String content )
  {
    return trim( content, true, false, false, true );
  }

  public static String trimHeadWhitespace( String content )
  {
    return trim( content, true, false, true, false );
  }

  public static String trimHeadWhitespaceCharacter( String content )
  {
    return trim( content, true, false, true, true );
  }

  public static String trimTailNewLine( String content )
  {
    return trim( content, false, true, false, true );
  }

  public static String trimTailWhitespace( String content )
  {
    return trim( content, false, true, true, false );
  }

  public static String trimTailWhitespaceCharacter( String content )
  {
    return trim( content, false, true, true, true );
  }

  public static String trimNewLine( String content )
  {
    return trim( content, true, true, false, true );
  }

  public static String trimWhitespace( String content )
  {
    return trim( content, true, true, true, false );
  }

  public static String trimWhitespaceCharacter( String content )
  {
    return trim( content, true, true, true, true );
  }

  /**
   * Space and tab only, no newline characters; this is what separates the IgnoreWhitespace helpers
   * from the IgnoreWhitespaceCharacter ones.
   */
  public static boolean isWhiteSpace( String content, int position )
  {
    return isSpace( content, position ) || isTab( content, position );
  }

  public static boolean isWhiteSpaceCharacter( String content, int position )
  {
    return isSpace( content, position ) || isTab( content, position ) || isNewLine( content, position );
  }

  /**
   * True only for letters, digits and the characters named in the two symbol tests, so some
   * visible characters, a backslash for one, count as neither whitespace nor non-whitespace here.
   */
  public static boolean isNonWhiteSpaceCharacter( String content, int position )
  {
    return isLeterOrDigit( content, position ) || isSymbol( content, position );
  }

  public static boolean isSpace( String content, int position )
  {
    return isEquals( content, SPACE, position );
  }

  public static boolean isTab( String content, int position )
  {
    return isEquals( content, TAB, position );
  }

  /**
   * These three tests call charAt directly, so a position outside content throws instead of
   * returning false as the symbol tests do.
   */
  public static boolean isDigit( String content, int position )
  {
    return Character.isDigit( content.charAt( position ) );
  }

  public static boolean isLetter( String content, int position )
  {
    return Character.isLetter( content.charAt( position ) );
  }

  public static boolean isLeterOrDigit( String content, int position )
  {
    return Character.isLetterOrDigit( content.charAt( position ) );
  }

  public static boolean isNewLine( String content, int position )
  {
    // CR and NL are tested separately, so each character of a CRLF pair counts as a newline by
    // itself.
    return isEquals( content, CR, position ) || isEquals( content, NL, position );
  }

  public static boolean isBlankLine( String content, int line )
  {
    // False for null content or a line outside 1..totalLines, because no record is found.
    IPositionInfo info = getPositionInfo( content, line, -1 );
    if( info != null && info.isBlankLine() ) {
      return true;
    }

    return false;
  }

  public static boolean isSymbol( String content, int position )
  {
    return isJavaSymbol( content, position ) || isNonJavaSymbol( content, position );
  }

  public static boolean isJavaSymbol( String content, int position )
  {
    // The range check makes out-of-range positions simply false, which the run-extending loops in
    // symbol rely on to stop at either end of content.
    if( position < content.length() && position >= 0 && (content.charAt( position ) == ','
        || content.charAt( position ) == ';' || content.charAt( position ) == '(' || content.charAt( position ) == ')'
        || content.charAt( position ) == '{' || content.charAt( position ) == '}' || content.charAt( position ) == '['
        || content.charAt( position ) == ']' || content.charAt( position ) == ':' || content.charAt( position ) == '\''
        || content.charAt( position ) == '"' || content.charAt( position ) == '?' || content.charAt( position ) == '!'
        || content.charAt( position ) == '%' || content.charAt( position ) == '.' || content.charAt( position ) == '='
        || content.charAt( position ) == '>' || content.charAt( position ) == '<' || content.charAt( position ) == '!'
        || content.charAt( position ) == '+' || content.charAt( position ) == '-' || content.charAt( position ) == '&'
        || content.charAt( position ) == '|' || content.charAt( position ) == '^' || content.charAt( position ) == '~'
        || content.charAt( position ) == '*' || content.charAt( position ) == '/') ) {
      return true;
    }

    return false;
  }

  public static boolean isNonJavaSymbol( String content, int position )
  {
    // $ and _ are listed here, so the symbol scans count them as symbols even though they can
    // occur in Java identifiers.
    if( position < content.length() && position >= 0 && (content.charAt( position ) == '@'
        || content.charAt( position ) == '#' || content.charAt( position ) == '$' || content.charAt( position ) == '_'
        || content.charAt( position ) == '`') ) {
      return true;
    }

    return false;
  }

  /**
   * Compares the slice of str's length starting at position. Null arguments and a position at or
   * past the end give false; a negative position, or a str that would run past the end, reaches
   * substring and throws StringIndexOutOfBoundsException.
   */
  public static boolean isEquals( String content, String str, int position )
  {
    if( content == null ) {
      return false;
    }
    if( str == null ) {
      return false;
    }
    if( position >= content.length() ) {
      return false;
    }
    String copy = substring( content, position, position + str.length() );
    return copy.equals( str );
  }

  public static boolean isEquals( String content, char ch, int position )
  {
    return isEquals( content, String.valueOf( ch ), position );
  }

  /**
   * Negative positions give false; otherwise both offsets are mapped to line numbers through the
   * cached array and compared.
   */
  public static boolean isOnSameLine( String content, int position1, int position2 )
  {
    if( position1 >= 0 && position2 >= 0 ) {
      int line1 = getLine( content, position1 );
      int line2 = getLine( content, position2 );
      if( line1 == line2 ) {
        return true;
      }
    }

    return false;
  }

  /**
   * The Space, Tab, NewLine and WhiteSpace scans all call whiteSpaceCharacter with one flag per
   * class; a final false finds a member of the class, true the first character outside it.
   */
  public static int prevSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, true, false, false, include_current, false );
  }

  public static int prevNonSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, true, false, false, include_current, true );
  }

  public static int prevNonSpaceIgnoreNewLine( String content, int position, boolean include_current )
  {
    // If the non-space hit is itself a newline, the search restarts just past it until it lands on
    // something else or returns -1; tabs are not retried, so a tab can be the result. Example: in
    // "a \n b" from 4 the first hit is the NL at 2, and the retry returns 0.
    int pt = prevNonSpace( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = prevNonSpaceIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int nextSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, true, false, false, include_current, false );
  }

  public static int nextNonSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, true, false, false, include_current, true );
  }

  public static int nextNonSpaceIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = nextNonSpace( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = nextNonSpaceIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  /**
   * With include_current false the NewLine scans step once and then skip any newline characters
   * found there, so a run of line breaks right next to position is not the one reported.
   */
  public static int prevNewLine( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, false, false, true, include_current, false );
  }

  public static int prevNonNewLine( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, false, false, true, include_current, true );
  }

  public static int nextNewLine( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, false, false, true, include_current, false );
  }

  /**
   * @return The position of the last new-line character of the next run of new-line characters (so "\r\n" counts
   *         as one new-line), or a non-positive value if none is found.
   */
  public static int nextEndNewLine( String content, int position, boolean include_current )
  {
    // Example: "ab\r\ncd" from 0 finds the CR at 2, the first non-newline from there is 4, and the
    // result is 3, the NL. A first result of 0 or -1 is passed back unchanged, and when the run of
    // line breaks reaches the end of content nextNonNewLine gives -1, so the result is -2.
    int nl = whiteSpaceCharacter( content, position, true, false, false, true, include_current, false );
    if( nl > 0 ) {
      nl = nextNonNewLine( content, nl, true );
      --nl;
    }
    return nl;
  }

  public static int nextNonNewLine( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, false, false, true, include_current, true );
  }

  public static int prevTab( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, false, true, false, include_current, false );
  }

  public static int prevNonTab( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, false, true, false, include_current, true );
  }

  public static int prevNonTabIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = prevNonTab( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = prevNonTabIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int nextTab( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, false, true, false, include_current, false );
  }

  public static int nextNonTab( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, false, true, false, include_current, true );
  }

  public static int nextNonTabIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = nextNonTab( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = nextNonTabIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  /**
   * Space and tab together but not newlines, so the Non variants of these two can stop on a CR or
   * NL.
   */
  public static int prevWhiteSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, true, true, false, include_current, false );
  }

  public static int prevNonWhiteSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, true, true, false, include_current, true );
  }

  public static int nextWhiteSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, true, true, false, include_current, false );
  }

  public static int nextNonWhiteSpace( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, true, true, false, include_current, true );
  }

  /**
   * Symbol scans go through symbol(): with java_symbol_only only isJavaSymbol counts, otherwise
   * the characters of isNonJavaSymbol count as well.
   */
  public static int prevJavaSymbol( String content, int position, boolean include_current )
  {
    return symbol( content, position, false, include_current, false, true );
  }

  public static int prevSymbol( String content, int position, boolean include_current )
  {
    return symbol( content, position, false, include_current, false, false );
  }

  public static int prevNonSymbol( String content, int position, boolean include_current )
  {
    return symbol( content, position, false, include_current, true, false );
  }

  public static int prevNonSymbolIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = prevNonSymbol( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = prevNonSymbolIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int prevNonSymbolIgnoreWhitespace( String content, int position, boolean include_current )
  {
    // Retries past spaces and tabs only; the WhitespaceCharacter variant below also retries past
    // CR and NL.
    int pt = prevNonSymbol( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = prevNonSymbolIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int prevNonSymbolIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = prevNonSymbol( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = prevNonSymbolIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  public static int nextJavaSymbol( String content, int position, boolean include_current )
  {
    return symbol( content, position, true, include_current, false, true );
  }

  public static int nextSymbol( String content, int position, boolean include_current )
  {
    return symbol( content, position, true, include_current, false, false );
  }

  public static int nextNonSymbol( String content, int position, boolean include_current )
  {
    return symbol( content, position, true, include_current, true, false );
  }

  public static int nextNonSymbolIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = nextNonSymbol( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = nextNonSymbolIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int nextNonSymbolIgnoreWhitespace( String content, int position, boolean include_current )
  {
    int pt = nextNonSymbol( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = nextNonSymbolIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int nextNonSymbolIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = nextNonSymbol( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = nextNonSymbolIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  /**
   * Skips spaces, tabs, CR and NL in one pass and so can cross line breaks; getFirstPositionOnLine
   * relies on that and then checks which line the hit is on.
   */
  public static int nextNonWhitespaceCharacter( String content, int position, boolean include_current )
  {
    return nonWhiteSpaceCharacter( content, position, true, true, true, true, include_current );
  }

  public static int nextWhitespaceCharacter( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, true, true, true, true, include_current, false );
  }

  /**
   * The letter and digit scans call the two private walkers with flags (next, digit, letter):
   * nextLetter enables only the letter test, nextDigit only the digit test, and this method both.
   */
  public static int nextNonLetterOrDigit( String content, int position, boolean include_current )
  {
    return getNonLetterOrDigit( content, position, include_current, true, true, true );
  }

  /**
   * As with the other IgnoreNewLine helpers, a hit on CR or NL restarts the search one step
   * further on, repeating until the hit is not a line break or is -1.
   */
  public static int nextNonLetterOrDigitIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = nextNonLetterOrDigit( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = nextNonLetterOrDigitIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int nextNonLetterOrDigitIgnoreWhitespace( String content, int position, boolean include_current )
  {
    int pt = nextNonLetterOrDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = nextNonLetterOrDigitIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int nextNonLetterOrDigitIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = nextNonLetterOrDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = nextNonLetterOrDigitIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  public static int nextLetterOrDigit( String content, int position, boolean include_current )
  {
    return getLetterOrDigit( content, position, include_current, true, true, true );
  }

  public static int nextNonLetter( String content, int position, boolean include_current )
  {
    return getNonLetterOrDigit( content, position, include_current, true, false, true );
  }

  public static int nextNonLetterIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = nextNonLetter( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = nextNonLetterIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int nextNonLetterIgnoreWhitespace( String content, int position, boolean include_current )
  {
    int pt = nextNonLetter( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = nextNonLetterIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int nextNonLetterIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = nextNonLetter( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = nextNonLetterIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  public static int nextLetter( String content, int position, boolean include_current )
  {
    return getLetterOrDigit( content, position, include_current, true, false, true );
  }

  public static int nextNonDigit( String content, int position, boolean include_current )
  {
    return getNonLetterOrDigit( content, position, include_current, true, true, false );
  }

  public static int nextNonDigitIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = nextNonDigit( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = nextNonDigitIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int nextNonDigitIgnoreWhitespace( String content, int position, boolean include_current )
  {
    int pt = nextNonDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = nextNonDigitIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int nextNonDigitIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = nextNonDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = nextNonDigitIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  public static int nextDigit( String content, int position, boolean include_current )
  {
    return getLetterOrDigit( content, position, include_current, true, true, false );
  }

  /**
   * Leftward counterpart of nextNonWhitespaceCharacter: spaces, tabs, CR and NL are all skipped.
   */
  public static int prevNonWhitespaceCharacter( String content, int position, boolean include_current )
  {
    return nonWhiteSpaceCharacter( content, position, false, true, true, true, include_current );
  }

  public static int prevWhitespaceCharacter( String content, int position, boolean include_current )
  {
    return whiteSpaceCharacter( content, position, false, true, true, true, include_current, false );
  }

  public static int prevNonLetterOrDigit( String content, int position, boolean include_current )
  {
    return getNonLetterOrDigit( content, position, include_current, false, true, true );
  }

  public static int prevNonLetterOrDigitIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = prevNonLetterOrDigit( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = prevNonLetterOrDigitIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int prevNonLetterOrDigitIgnoreWhitespace( String content, int position, boolean include_current )
  {
    int pt = prevNonLetterOrDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = prevNonLetterOrDigitIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int prevNonLetterOrDigitIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = prevNonLetterOrDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = prevNonLetterOrDigitIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  public static int prevLetterOrDigit( String content, int position, boolean include_current )
  {
    return getLetterOrDigit( content, position, include_current, false, true, true );
  }

  public static int prevNonLetter( String content, int position, boolean include_current )
  {
    return getNonLetterOrDigit( content, position, include_current, false, false, true );
  }

  public static int prevNonLetterIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = prevNonLetter( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = prevNonLetterIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int prevNonLetterIgnoreWhitespace( String content, int position, boolean include_current )
  {
    int pt = prevNonLetter( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = prevNonLetterIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int prevNonLetterIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = prevNonLetter( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = prevNonLetterIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  public static int prevLetter( String content, int position, boolean include_current )
  {
    return getLetterOrDigit( content, position, include_current, false, false, true );
  }

  public static int prevNonDigit( String content, int position, boolean include_current )
  {
    return getNonLetterOrDigit( content, position, include_current, false, true, false );
  }

  public static int prevNonDigitIgnoreNewLine( String content, int position, boolean include_current )
  {
    int pt = prevNonDigit( content, position, include_current );
    if( pt >= 0 && isNewLine( content, pt ) ) {
      pt = prevNonDigitIgnoreNewLine( content, pt, false );
    }
    return pt;
  }

  public static int prevNonDigitIgnoreWhitespace( String content, int position, boolean include_current )
  {
    int pt = prevNonDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpace( content, pt ) ) {
      pt = prevNonDigitIgnoreWhitespace( content, pt, false );
    }
    return pt;
  }

  public static int prevNonDigitIgnoreWhitespaceCharacter( String content, int position, boolean include_current )
  {
    int pt = prevNonDigit( content, position, include_current );
    if( pt >= 0 && isWhiteSpaceCharacter( content, pt ) ) {
      pt = prevNonDigitIgnoreWhitespaceCharacter( content, pt, false );
    }
    return pt;
  }

  public static int prevDigit( String content, int position, boolean include_current )
  {
    return getLetterOrDigit( content, position, include_current, false, true, false );
  }

  /**
   * Replace tabs with spaces, from string <p>string</p>, replace tabs with <p>spaces</p>.
   * <p>
   * @param string
   * @param spaces
   * 
   * @return String replaced string of given string <p>string</p>.
   */
  public static String replaceTabsWithSpaces( String string, String spaces )
  {
    // Each tab is replaced in place and the search resumes at the last inserted character, which
    // is a space, so inserted text is not rescanned. Example: "a\tb" with four spaces replaces
    // index 1, gives "a    b", and the next search from 4 finds nothing. With an empty replacement
    // skip is -1, and String.indexOf treats a negative start as 0; spaces must not be null.
    StringBuffer buffer = new StringBuffer( string );
    int index = 0;
    int skip = spaces.length() - 1;
    while( (index = buffer.toString().indexOf( TAB, index )) != -1 ) {
      buffer.replace( index, index + 1, spaces );
      index += skip;
    }
    return buffer.toString();
  }

  /**
   * Replace tabs with spaces, from string <p>string</p>, each tab is replaced with <p>spaces</p> space characters.
   * <p>
   * @param string
   * @param spaces
   * 
   * @return String replaced string of given string <p>string</p>.
   */
  public static String replaceTabsWithSpaces( String string, int spaces )
  {
    String spaces_string;
    // Common widths use literal strings; any other count builds one, and a count of zero or below
    // removes tabs entirely.
    switch( spaces ) {
      case 0:
        spaces_string = EMPTY;
        break;
      case 4:
        spaces_string = "    "; //$NON-NLS-1$ 
        break;
      case 8:
        spaces_string = "        "; //$NON-NLS-1$ 
        break;
      default:
        StringBuffer space = new StringBuffer();
        for( int index = 0; index < spaces; index++ ) {
          space.append( SPACE );
        }
        spaces_string = space.toString();
        break;
    }
    return replaceTabsWithSpaces( string, spaces_string );
  }

  /**
   * Trim the <code>content</code> from special chars.
   * @param content The string to be trimed.
   * @param head Check if needs to trim the head.
   * @param tail Check if needs to trim the tail.
   * @param whitespace Check if needs to trim the whitespace.
   * @param newline Check if needs to trim the newline.
   * @return The trimmed content.
   */
  private static String trim( String content, boolean head, boolean tail, boolean whitespace, boolean newline )
  {
    // Head and tail are trimmed in turn, the tail on the already shortened string; a character
    // goes while it is in an enabled class, newline (CR, NL) or whitespace (space, tab). Example:
    // trimTailWhitespace on "x \n" strips nothing because the NL is outside the whitespace class,
    // while trimTailWhitespaceCharacter gives "x".
    if( content == null ) {
      return null;
    }
    int i = 0;
    if( head ) {
      for( int length = content.length(); i < length && ((newline && isNewLine( content, i ))
          || (whitespace && isWhiteSpace( content, i ))); i++ ) {
        ;
      }
      content = content.substring( i );
    }
    if( tail ) {
      for( i = content.length() - 1; i >= 0
          && ((newline && isNewLine( content, i )) || (whitespace && isWhiteSpace( content, i ))); i-- ) {
        ;
      }

      content = content.substring( 0, i + 1 );
    }
    return content;
  }

  /**
   * position is checked before the optional first step, so an out-of-range start returns -1, while
   * a step past either end just ends the loop with -1. A position is returned as soon as any
   * enabled test accepts its character.
   */
  private static int getLetterOrDigit( String content, int position, boolean include_current, boolean next,
      boolean digit, boolean letter )
  {
    if( !isValidPosition( content, position ) ) {
      return -1;
    }

    if( !include_current ) {
      position = incOrDec( next, position );
    }

    while( position < content.length() && position >= 0 ) {
      if( digit ) {
        if( isDigit( content, position ) ) {
          return position;
        }
      }
      if( letter ) {
        if( isLetter( content, position ) ) {
          return position;
        }
      }

      position = incOrDec( next, position );
    }

    return -1;
  }

  /**
   * Each enabled test is applied on its own and the first position failing any enabled test is
   * returned; when both are enabled the digit test runs first.
   */
  private static int getNonLetterOrDigit( String content, int position, boolean include_current, boolean next,
      boolean digit, boolean letter )
  {
    if( !isValidPosition( content, position ) ) {
      return -1;
    }

    if( !include_current ) {
      position = incOrDec( next, position );
    }

    while( position < content.length() && position >= 0 ) {
      if( digit ) {
        if( !isDigit( content, position ) ) {
          return position;
        }
      }
      if( letter ) {
        if( !isLetter( content, position ) ) {
          return position;
        }
      }

      position = incOrDec( next, position );
    }

    return -1;
  }

  /**
   * Returns the first position whose character is in none of the enabled classes; the callers
   * shown enable all three, the same set as isWhiteSpaceCharacter. Unlike whiteSpaceCharacter it
   * range-checks the start and does not skip line breaks after the first step.
   */
  private static int nonWhiteSpaceCharacter( String content, int position, boolean next, boolean space, boolean tab,
      boolean newline, boolean include_current )
  {
    if( !isValidPosition( content, position ) ) {
      return -1;
    }

    if( !include_current ) {
      position = incOrDec( next, position );
    }

    int content_length = content.length();
    while( position < content_length && position >= 0 ) {
      if( (!space || content.charAt( position ) != SP)
          && (!tab || content.charAt( position ) != TAB)
          && (!newline || (content.charAt( position ) != CR && content.charAt( position ) != NL)) ) {
        return position;
      }
      position = incOrDec( next, position );
    }

    return -1;
  }

  /**
   * Changes only the parameter copy; the caller's variable stays as it was until it assigns the
   * returned value.
   */
  public static int incOrDec( boolean inc, int position )
  {
    return inc ? ++position : --position;
  }

  public static boolean isValidPosition( String content, int position )
  {
    if( content == null ) {
      return false;
    }
    if( position < 0 || position >= content.length() ) {
      return false;
    }
    return true;
  }

  /**
   * 
   * @param content
   * @param position
   * @param right
   * @param space
   * @param tab
   * @param newline
   * @param include_current
   * @param negate_whitespace Should be <code>true</code> for finding a letter (non whitespace), <code>false</code> for finding a whitespace.
   */
  private static int whiteSpaceCharacter( String content, int position, boolean right, boolean space, boolean tab,
      boolean newline, boolean include_current, boolean negate_whitespace )
  {
    // The start is not range-checked: content must be non-null, and a start already outside
    // 0..length-1 simply ends the loop with -1.
    if( !include_current ) {
      position = incOrDec( right, position );

      // In newline mode, line breaks met right after the first step are skipped before the scan;
      // isNewLine is false past the end and the >= 0 test stops the skip at the left end.
      if( newline ) {
        while( position >= 0 && isNewLine( content, position ) ) {
          position = incOrDec( right, position );
        }
      }
    }

    // Each character is classified against the enabled classes; without negate_whitespace the
    // first member is returned, with it the first non-member.
    while( position < content.length() && position >= 0 ) {
      boolean isws = false;
      if( space && content.charAt( position ) == SP ) {
        isws = true;
        if( !negate_whitespace ) {
          return position;
        }
      }
      if( tab && content.charAt( position ) == TAB ) {
        isws = true;
        if( !negate_whitespace ) {
          return position;
        }
      }
      if( newline ) {
        char cp = content.charAt( position );
        if( cp == CR || cp == NL ) {
          isws = true;

          // Moving left, an NL preceded by CR is reported at the CR, so both directions report a
          // CRLF pair at its CR. Example: in "a\r\nb", prevNewLine from 2 with include_current
          // true returns 1.
          int point = position;
          if( !right ) {
            if( cp == NL ) {
              int prev = position - 1;
              if( prev >= 0 && prev < content.length() ) {
                char np = content.charAt( prev );
                if( np == CR ) {
                  point = prev;
                  StaticLogger.debug( "Next position(" + point + "):[" + np + "]" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
              }
            }
          }
          if( !negate_whitespace ) {
            StaticLogger.debug( "Return new line position: " + point ); //$NON-NLS-1$
            return point;
          }
        }
      }
      // isws stays false only for characters outside every enabled class, which in negate mode is
      // the answer.
      if( !isws && negate_whitespace ) {
        return position;
      }

      position = incOrDec( right, position );
    }

    return -1;
  }

  private static int symbol( String content, int position, boolean right, boolean include_current, boolean negate_symbol,
      boolean java_symbol_only )
  {
    // Unlike the letter walkers the start is not range-checked; content must be non-null.
    if( !include_current ) {
      position = incOrDec( right, position );
    }

    while( position < content.length() && position >= 0 ) {

      boolean issym = java_symbol_only ? isJavaSymbol( content, position ) : isSymbol( content, position );

      // In negate mode a non-symbol met before any symbol is returned at once.
      if( negate_symbol && !issym ) {
        return position;
      }

      // On a symbol the scan continues over the adjacent run in the same direction and returns its
      // far end, so a multi-character operator is a single stop. Example: nextSymbol on "a += b"
      // from 0 meets '+' at 2, extends over '=' at 3 and returns 3.
      if( issym ) {
        if( java_symbol_only ) {
          while( isJavaSymbol( content, incOrDec( right, position ) ) ) {
            position = incOrDec( right, position );
          }
          return position;
        }
        else {
          while( isSymbol( content, incOrDec( right, position ) ) ) {
            position = incOrDec( right, position );
          }
          return position;
        }
      }

      position = incOrDec( right, position );
    }

    return -1;
  }

  /**
   * Either a 1-based line with position -1 or a position with line -1 selects the record; null
   * content, both selectors negative, or a position at or past the end give null before the cache
   * is touched.
   */
  private static IPositionInfo getPositionInfo( String sContent, int line, int position )
  {
    if( sContent == null ) {
      return null;
    }
    if( line <= 0 && position < 0 ) {
      return null;
    }

    if( position >= sContent.length() ) {
      return null;
    }

    return getPositionInfoFromArray( sContent, line, position );
  }

  /**
   * The view of a line record handed out by getNextNonblankLine; it exposes no setters, while the
   * stored values stay on the private implementation.
   */
  public interface IPositionInfo
  {
    public int getLine();

    public String getLineString();

    public boolean isBlankLine();
  }

  /**
   * A simple struct to hold the various position related attributes for a
   * line.
   */
  private static class PositionInfo implements IPositionInfo
  {
    /**
     * first_pos and last_pos are absolute offsets into the content; the three stored values start
     * at -1, meaning not yet computed.
     */
    PositionInfo( String line_string, int line, int first_pos, int last_pos )
    {
      _lineString = line_string;
      _line = line;
      _firstPosition = first_pos;
      _lastPosition = last_pos;
      _firstNonWhitespacePosition = -1;
      _lastNonWhitespacePosition = -1;
      _indentation = -1;
    }

    void setFirstNonWhitespacePosition( int position )
    {
      _firstNonWhitespacePosition = position;
    }

    void setLastNonWhitespacePosition( int position )
    {
      _lastNonWhitespacePosition = position;
    }

    void setIndentation( int indentation )
    {
      _indentation = indentation;
    }

    @Override
    public final int getLine()
    {
      return _line;
    }

    @Override
    public final String getLineString()
    {
      return _lineString;
    }

    final int getFirstPosition()
    {
      return _firstPosition;
    }

    final int getLastPosition()
    {
      return _lastPosition;
    }

    int getFirstNonWhitespacePosition()
    {
      return _firstNonWhitespacePosition;
    }

    int getLastNonWhitespacePosition()
    {
      return _lastNonWhitespacePosition;
    }

    @Override
    public boolean isBlankLine()
    {
      // Computed on the first call and kept in the Boolean, where null means not yet computed;
      // whitespace is judged by Character.isWhitespace, terminator included, and an empty line
      // string counts as blank.
      if( _isBlankLine == null ) {
        char[] ac = _lineString.toCharArray();
        _isBlankLine = Boolean.TRUE;
        for( int i = 0; i < ac.length; i++ ) {
          char c = ac[i];
          if( !Character.isWhitespace( c ) ) {
            _isBlankLine = Boolean.FALSE;
            break;
          }
        }
      }
      return _isBlankLine;
    }

    int getIndentation()
    {
      return _indentation;
    }

    @Override
    public String toString()
    {
      return "[" + _line + '(' + _firstPosition + ':' + _lastPosition + ")]"; //$NON-NLS-1$
    }

    //
    // private fields
    //
    private final String _lineString;
    /**
     * _line is 1-based and equals the record's slot in the position array; _firstPosition is the
     * absolute offset of the line's first character and _lastPosition that of its last character
     * before the terminator.
     */
    private final int _line;
    private final int _firstPosition;
    private final int _lastPosition;
    /**
     * These two are filled by getFirstPositionOnLine and getLastPositionOnLine, and _indentation
     * by getIndentationOnLine, with -1 meaning not yet computed; the record sits in the cached
     * array, so a stored value is seen by every later lookup that gets the same array.
     */
    private int _firstNonWhitespacePosition;
    private int _lastNonWhitespacePosition;
    private Boolean _isBlankLine = null;
    private int _indentation;

  }

  //
  // Private Fields
  //
  private static final PositionMapCache POSITION_MAP_CACHE = new PositionMapCache();
  /**
   * Cap on the iterations of the binary search in getPositionInfoFromArray; passing it makes the
   * lookup return null.
   */
  private static final int ONE_HUNDRED = 100;

  /**
   * Simple cache class to cache the results of getPositionMap().
   */
  private static class PositionMapCache extends AbstractResultsCache
  {
    protected PositionMapCache()
    {
      super( 16, -1 );
    }

    @Override
    @SuppressWarnings("synthetic-access")
    protected Object computeResult( Object[] arg_array )
    {
      // The cache key is the one-element argument array holding the content string, and the value
      // is the line array built by getPositionMap.
      String content = (String)arg_array[0];
      PositionInfo[] position_info = getPositionMap( content );
      return position_info;
    }

    @Override
    protected Object upToDateCriteria( Object[] arg_array )
    {
      return null;
    }

    @Override
    protected Object upToDateCriteriaForResult( Object result_object )
    {
      return null;
    }
  }

  private static PositionInfo getPositionInfoFromArray( String content, int line, int pos )
  {
    PositionInfo[] infoArray = (PositionInfo[])POSITION_MAP_CACHE.getResultNoExceptions( new Object[]{ content } );

    if( (line >= infoArray.length) ) {
      return null;
    }
    if( line != -1 ) {
      return infoArray[line];
    }
    // Unreachable through getPositionInfo, which returns null when both line and position are
    // negative.
    if( pos == -1 ) {
      throw new IllegalArgumentException( "line = " + line + ", pos = " + pos ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    int top = infoArray.length - 1;
    int upper = top;
    int lower = 1;
    int index = lower;
    int num_iters = 0;
    PositionInfo candidate;
    do {
      if( upper - lower == 1 ) {
        index = (index == upper) ? lower : upper;
      }
      else {
        // The shift binds after the addition, so this is the midpoint (lower + upper) / 2.
        index = lower + upper >> 1;
      }
      candidate = infoArray[index];
      if( pos < candidate.getFirstPosition() ) {
        upper = index;
      }
      else if( index < top && pos >= infoArray[index + 1].getFirstPosition() ) {
        lower = index;
      }
      else {
        break;
      }
      // guard against a non-terminating binary search
      if( num_iters++ > ONE_HUNDRED ) {
        StaticLogger.debug( "getPositionInfoFromArray: INFINITE LOOP" ); //$NON-NLS-1$
        candidate = null;
        break;
      }
    }
    while( true );
    return candidate;
  }

  /**
   * Get map of line number to PositionInfo.  This is an array of size #lines + 1.
   */
  private static PositionInfo[] getPositionMap( String content )
  {
    int num_lines, i, l, pos, length, offset, lp, ep;
    String line;
    PositionInfo info;
    // Offsets add up the full length of each returned line string, and trailing CR and NL are
    // removed only when computing the last offset, so the line strings are treated as including
    // their terminators.
    String[] lines = UIO.toLines( content, true );
    num_lines = lines.length;
    PositionInfo[] array = new PositionInfo[num_lines + 1];
    pos = 0;

    for( i = 0; i < num_lines; i++ ) {
      line = lines[i];
      length = line.length();
      ep = pos + length - 1;
      l = i + 1;
      offset = 0;
      lp = length - 1;
      // Strips trailing CR and NL from the end offset but never the line's first character, since
      // the loop needs lp - offset > 0. Example: "ab\r\n" at offset 10 has ep 13 reduced by 2 to
      // 11; a line that is only "\n" keeps its last offset on the newline itself.
      while( lp - offset > 0 && (line.charAt( lp - offset ) == NL || line.charAt( lp - offset ) == CR) ) {
        ++offset;
      }
      ep -= offset;
      info = new PositionInfo( line, l, pos, ep );
      // Slot l = i + 1 makes the array 1-based; slot 0 stays null.
      array[l] = info;
      pos += length;
    }
    return array;
  }

  /**
   * Computes the position from fileInfo of the start and end of the piece of the text 
   * defined by the start/endLine and start/endLineOffset.
   * 
   * @param fileInfo
   * @param startLine
   * @param startLineOffset
   * @param endLine
   * @param endLineOffset
   * @return Entry whose key is the start position and whose value is the length.
   */
  public static Map.Entry<Integer, Integer> computeOffset( LineInfo.FileInfo fileInfo, int startLine, int startLineOffset,
      int endLine, int endLineOffset )
  {
    int[] aLineEnds;
    try {
      // Any failure reading the line-end table is rethrown as ComputeOffsetException with the
      // cause kept.
      aLineEnds = LineInfo.lineEndOffsets( fileInfo );
    }
    catch( Exception e ) {
      throw new ComputeOffsetException( "Cannot get end lines offsets!", e ); //$NON-NLS-1$
    }

    // Lines are 1-based: a start or end line beyond the table's length is rejected here, while a
    // line of 0 or below reaches the array with a negative index and throws
    // ArrayIndexOutOfBoundsException.
    if( aLineEnds.length < startLine || aLineEnds.length < endLine ) {
      throw new ComputeOffsetException(
          "Number of lines file is lower than start " + "or end line!" ); //$NON-NLS-1$
    }

    // -1 to convert line numbers to 0 based indexing, then add offset for start position. 
    int offset = aLineEnds[startLine - 1] + startLineOffset;

    int end = aLineEnds[endLine - 1] + endLineOffset;

    // The one-entry HashMap serves only to yield a Map.Entry of start and length; the length is
    // negative when the end falls before the start.
    Map<Integer, Integer> result = new HashMap<Integer, Integer>( 1 );
    result.put( offset, end - offset );

    return result.entrySet().iterator().next();
  }

  public static int[] computeLinesOffsets( LineInfo.FileInfo fileInfo, int offset, int length )
  {
    int[] line_ends = null;
    try {
      line_ends = LineInfo.lineEndOffsets( fileInfo );
    }
    catch( Exception e ) {
      // handled below as missing line ends
    }
    // Unlike computeOffset, a failure to read the line-end table is swallowed and reported as a
    // null result.
    if( line_ends == null ) {
      return null;
    }

    int startLine = LineInfo.posToLines( offset, line_ends );
    int startOffset = offset - line_ends[startLine - 1] + 1;
    int endLine = LineInfo.posToLines( offset + length, line_ends );
    int endOffset = offset + length - line_ends[endLine - 1];

    return new int[]{startLine, startOffset, endLine, endOffset};
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
