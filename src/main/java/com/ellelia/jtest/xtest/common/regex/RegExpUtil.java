package com.ellelia.jtest.xtest.common.regex;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Regular expression helpers.
 */
public final class RegExpUtil
{
  private RegExpUtil()
  {
  }

  /**
   * @return true when the text is a valid regular expression; false for null
   */
  public static boolean isRegexpValid( String sRegexp )
  {
    if( sRegexp == null ) {
      return false;
    }
    try {
      Pattern.compile( sRegexp );
      return true;
    } catch( PatternSyntaxException e ) {
      return false;
    }
  }
}
