package com.ellelia.xtest.common.xml;

/**
 * XML text helpers.
 */
public final class XMLUtil
{
  private XMLUtil()
  {
  }

  /**
   * Replaces each character that XML 1.0 does not allow in a document with '?'. Tab, line feed,
   * carriage return and the ranges #x20-#xD7FF, #xE000-#xFFFD and #x10000-#x10FFFF stay; a surrogate
   * pair counts as one character.
   *
   * @return the same string when nothing had to be replaced; null for null
   */
  public static String replaceIllegalCharsWithQuestionMarks( String sText )
  {
    if( sText == null ) {
      return null;
    }
    StringBuilder sb = null;
    int i = 0;
    while( i < sText.length() ) {
      int cp = sText.codePointAt( i );
      int iCount = Character.charCount( cp );
      boolean bLegal = isLegal( cp ); // a lone surrogate falls outside every legal range
      if( !bLegal && sb == null ) {
        sb = new StringBuilder( sText.length() );
        sb.append( sText, 0, i );
      }
      if( sb != null ) {
        if( bLegal ) {
          sb.appendCodePoint( cp );
        } else {
          sb.append( '?' );
        }
      }
      i += iCount;
    }
    return sb == null ? sText : sb.toString();
  }

  private static boolean isLegal( int cp )
  {
    return cp == 0x9 || cp == 0xA || cp == 0xD
      || ( cp >= 0x20 && cp <= 0xD7FF )
      || ( cp >= 0xE000 && cp <= 0xFFFD )
      || ( cp >= 0x10000 && cp <= 0x10FFFF );
  }
}
