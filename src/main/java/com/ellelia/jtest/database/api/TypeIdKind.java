package com.ellelia.jtest.database.api;

/**
 * Identifiers are used both for types and their members
 *
 */
public class TypeIdKind {

  /**
   * One-letter codes; "I" also appears in TypeInheritance and TypeKind, unrelated.
   */
  public static final String TYPE = "T";

  public static final String METHOD = "M";

  public static final String FIELD = "F";

  public static final String ANNOTATION_MARKER = "A";

  public static final String IMPORT = "I";
}
