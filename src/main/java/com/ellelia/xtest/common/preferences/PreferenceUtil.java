package com.ellelia.xtest.common.preferences;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for preference values stored in text form.
 */
public final class PreferenceUtil
{
  private PreferenceUtil()
  {
  }

  /**
   * Decodes an item that was stored URL encoded (UTF-8).
   *
   * @throws IllegalArgumentException when the text holds a broken %-escape
   */
  public static String decode( String sEncoded )
  {
    return URLDecoder.decode( sEncoded, StandardCharsets.UTF_8 );
  }

  /**
   * Encodes an item to be stored URL encoded (UTF-8), the form {@link #decode(String)} reads.
   */
  public static String encode( String sDecoded )
  {
    return URLEncoder.encode( sDecoded, StandardCharsets.UTF_8 );
  }
}
