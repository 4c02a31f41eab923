package com.ellelia.xtest.common;

import java.util.Locale;

/**
 * The locale the program speaks in.
 */
public final class ULocale
{
  private ULocale()
  {}

  /**
   * @return the default locale of this JVM
   */
  public static Locale getLocale()
  {
    return Locale.getDefault();
  }

  public static boolean isJapanese()
  {
    return Locale.JAPANESE.getLanguage().equals( getLocale().getLanguage() );
  }
}
