/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the unique keys of model elements.
 */
public final class LangKeyGenUtil {

  private LangKeyGenUtil() {
  }

  /**
   * A fixed-length hex digest of the element's key text.
   */
  public static String hashLanguageElement( String sText ) {
    try {
      byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( sText.getBytes( StandardCharsets.UTF_8 ) );
      StringBuilder sb = new StringBuilder( digest.length * 2 );
      for( byte b : digest ) {
        sb.append( Character.forDigit( (b >> 4) & 0xF, 16 ) ).append( Character.forDigit( b & 0xF, 16 ) );
      }
      return sb.toString();
    } catch( NoSuchAlgorithmException e ) {
      throw new IllegalStateException( e );
    }
  }

  public static String booleanToKey( boolean b ) {
    return b ? "T" : "F";
  }

  public static String intToKey( int i ) {
    return Integer.toString( i, 36 );
  }

  public static String longToKey( long l ) {
    return Long.toString( l, 36 );
  }
}
