package com.ellelia.xtest.common.math;

/**
 * Integer helpers: parsing with a default and boxing through a shared cache.
 */
public final class UInteger
{
  private UInteger()
  {
  }

  /**
   * Parses a decimal integer; surrounding white space is ignored.
   *
   * @throws NumberFormatException when the text is null or not an integer
   */
  public static int parseInt( String sValue )
  {
    if( sValue == null ) {
      throw new NumberFormatException( "null" ); //$NON-NLS-1$
    }
    return Integer.parseInt( sValue.trim() );
  }

  /**
   * Parses a decimal integer, giving the default when the text is null, empty or not an integer.
   */
  public static int parseInt( String sValue, int iDefault )
  {
    if( sValue == null ) {
      return iDefault;
    }
    try {
      return Integer.parseInt( sValue.trim() );
    } catch( NumberFormatException e ) {
      return iDefault;
    }
  }

  /**
   * Boxes the value; small values share one instance.
   */
  public static Integer get( int iValue )
  {
    return Integer.valueOf( iValue );
  }
}
