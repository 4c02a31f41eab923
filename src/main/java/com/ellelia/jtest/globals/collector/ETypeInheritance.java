package com.ellelia.jtest.globals.collector;

/**
 * Enum representing the inheritance of used type: extended, implemented, or annotated.
 */
public enum ETypeInheritance {
  /**
   * Reordering constants changes their ordinal() and compareTo results.
   */
  E,  // extended (class)
  I,  // implemented (interface)
  A  // annotated (either annotation originated from class, interface, or enum)
}
