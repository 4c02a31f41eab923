package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

/**
 * Holds the shared JAVADOC_COMMENT key string for the Javadoc rules.
 */
public interface IJavadocConstant {

  // namespace for javadoc rules. generically named.
  public static final String JAVADOC_COMMENT = "JAVADOC_COMMENT";
}
