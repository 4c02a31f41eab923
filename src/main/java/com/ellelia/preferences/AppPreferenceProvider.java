package com.ellelia.preferences;

/**
 * The provider of the engine's settings, one per JVM; the default one until another is set.
 */
public abstract class AppPreferenceProvider {

  private static volatile AppPreferenceProvider _provider;

  public static void setProvider(AppPreferenceProvider provider) {
    _provider = provider;
  }

  public static AppPreferenceProvider getProvider() {
    AppPreferenceProvider provider = _provider;
    if (provider == null) {
      provider = new DefaultPreferenceProvider();
      _provider = provider;
    }
    return provider;
  }

  public abstract SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider();
}
