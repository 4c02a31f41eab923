package com.ellelia.jtest.util.cf;

/**
 * Class-name helpers.
 */
public final class CF {

  private CF() {
  }

  /**
   * @return the class name without its package ("java.io.IOException" gives "IOException"; a name in the internal
   *         form "java/io/IOException" likewise); null stays null
   */
  public static String plainClassname( String sClassName ) {
    if( sClassName == null ) {
      return null;
    }
    int iLast = Math.max( sClassName.lastIndexOf( '.' ), sClassName.lastIndexOf( '/' ) );
    return sClassName.substring( iLast + 1 );
  }
}
