package com.ellelia.jtest.xtest.common.text;

/**
 * Character code texts for escapes.
 */
final class CharUtil
{
  private CharUtil()
  {
  }

  /**
   * @return the low 9 bits of the character as three octal digits, for example "011" for a tab
   */
  static String charToThreeDigitOctal( char c )
  {
    String sOctal = Integer.toOctalString( c & 0777 );
    return "000".substring( sOctal.length() ) + sOctal; //$NON-NLS-1$
  }

  /**
   * @return the character as four upper-case hexadecimal digits, for example "00E9"
   */
  static String charToFourDigitHex( char c )
  {
    String sHex = Integer.toHexString( c ).toUpperCase();
    return "0000".substring( sHex.length() ) + sHex; //$NON-NLS-1$
  }
}
