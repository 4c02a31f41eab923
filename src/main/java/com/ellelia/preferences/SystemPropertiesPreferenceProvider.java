package com.ellelia.preferences;

/**
 * Gives the settings that come from the JVM, and the class loader that scripts load their classes
 * with.
 */
public abstract class SystemPropertiesPreferenceProvider {

  public abstract ClassLoader getClassLoader();
}
