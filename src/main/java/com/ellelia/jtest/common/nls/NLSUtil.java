package com.ellelia.jtest.common.nls;

import java.io.File;
import java.util.Locale;

/**
 * Locale helpers for localized data files.
 */
public final class NLSUtil
{
  private NLSUtil()
  {
  }

  /**
   * Gives the sub-folder of the rules folder that holds the rule files of the current locale:
   * "&lt;language&gt;_&lt;COUNTRY&gt;" first, then "&lt;language&gt;". English, and a locale with
   * no such sub-folder, keep the rules folder itself.
   */
  public static File provideLocalizedRuleFilesDir(File rulesDir)
  {
    if (rulesDir == null) {
      return null;
    }
    Locale locale = Locale.getDefault();
    String sLanguage = locale.getLanguage();
    if (sLanguage.isEmpty() || Locale.ENGLISH.getLanguage().equals(sLanguage)) {
      return rulesDir;
    }
    if (!locale.getCountry().isEmpty()) {
      File countryDir = new File(rulesDir, sLanguage + '_' + locale.getCountry());
      if (countryDir.isDirectory()) {
        return countryDir;
      }
    }
    File languageDir = new File(rulesDir, sLanguage);
    if (languageDir.isDirectory()) {
      return languageDir;
    }
    return rulesDir;
  }
}
