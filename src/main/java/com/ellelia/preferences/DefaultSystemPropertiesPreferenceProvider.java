package com.ellelia.preferences;

/**
 * System settings as the JVM has them; scripts load classes through the loader of the engine.
 */
public class DefaultSystemPropertiesPreferenceProvider extends SystemPropertiesPreferenceProvider {

  @Override
  public ClassLoader getClassLoader() {
    return DefaultSystemPropertiesPreferenceProvider.class.getClassLoader();
  }
}
