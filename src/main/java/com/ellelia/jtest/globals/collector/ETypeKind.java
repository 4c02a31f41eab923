package com.ellelia.jtest.globals.collector;

/**
 * The list of values describing the kind of types used in the project.
 */
public enum ETypeKind {

  /** Not specified type. */
  UNKNOWN,

  /** Class type. */
  CLASS,

  /** Interface type. */
  INTERFACE,

  /** Enum type. */
  ENUM,

  /** Annotation type. */
  ANNOTATION,

  /** Anonymous type. */
  ANONYMOUS,
}
