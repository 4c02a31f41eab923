/*
 * One-letter codes for the kind of type that IGType.getKind returns.
 */
package com.ellelia.jtest.database.api;

/**
 * CLASS, INTERFACE, ANNOTATION, ENUM or ANONYMOUS.
 *
 */
public class TypeKind {

  public static final String CLASS = "C";

  public static final String INTERFACE = "I";

  public static final String ANNOTATION = "A";

  public static final String ENUM = "E";

  /**
   * Anonymous uses "N" because "A" is already taken by ANNOTATION.
   */
  public static final String ANONYMOUS = "N";
}
