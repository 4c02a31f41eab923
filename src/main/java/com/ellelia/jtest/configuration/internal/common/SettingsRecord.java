/*
 * Pairs a label with a Properties object and returns both exactly as given; no copy is made, so
 * callers share the same Properties instance.
 */
package com.ellelia.jtest.configuration.internal.common;

import java.util.Properties;

public class SettingsRecord {
  private final String _sLabel;
  private final Properties _data;

  public SettingsRecord(String sLabel, Properties data) {
    _sLabel = sLabel;
    _data = data;
  }

  public String getLabel() {
    return _sLabel;
  }

  public Properties getData() {
    return _data;
  }
}
