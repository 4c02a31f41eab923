package com.ellelia.jtest.parser.prop;

/**
 * Holds constants only. The class is final, so it cannot be extended.
 */
public final class PropLanguageConstants {

  /**
   * Defines value used to indicate .properties language:
   *  <br>.properties
   */
  public static final String LANGUAGE_ID = "prop";

}
