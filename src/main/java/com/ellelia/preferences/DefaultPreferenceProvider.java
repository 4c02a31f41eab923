package com.ellelia.preferences;

/**
 * The provider of settings that takes them from the JVM.
 */
public class DefaultPreferenceProvider extends AppPreferenceProvider {

  private final SystemPropertiesPreferenceProvider _system = new DefaultSystemPropertiesPreferenceProvider();

  @Override
  public SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider() {
    return _system;
  }
}
