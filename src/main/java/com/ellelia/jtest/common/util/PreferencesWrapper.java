package com.ellelia.jtest.common.util;

import com.ellelia.xtest.results.api.IResultsServiceContext;

import java.util.Properties;

/**
 * Typed reading of the preferences of a context.
 */
public final class PreferencesWrapper
{
  private final Properties _preferences;

  private PreferencesWrapper(Properties preferences)
  {
    _preferences = preferences != null ? preferences : new Properties();
  }

  public static PreferencesWrapper create(IResultsServiceContext context)
  {
    return new PreferencesWrapper(context != null ? context.getPreferences() : null);
  }

  /**
   * @return the boolean value of the key ("true" in any case, trimmed), or the default when the key
   *         is not set or blank
   */
  public boolean getBoolean(String sKey, boolean bDefault)
  {
    String sValue = _preferences.getProperty(sKey);
    if (sValue == null || sValue.trim().isEmpty()) {
      return bDefault;
    }
    return Boolean.parseBoolean(sValue.trim());
  }
}
