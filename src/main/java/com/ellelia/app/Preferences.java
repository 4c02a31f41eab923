package com.ellelia.app;

import java.util.Properties;

/**
 * The settings of an application, as named string values.
 */
public class Preferences extends Properties {
  private static final long serialVersionUID = 1L;
}
