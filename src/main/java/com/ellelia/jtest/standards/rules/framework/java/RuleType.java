package com.ellelia.jtest.standards.rules.framework.java;

/**
 * Contains the different types of rules.
 */
public enum RuleType {
  /** Rule that operates over multiple (e.g., java/xml/property) source inputs */
  MULTIPLE,
  /** Rule that operates over only java source code input. */
  JAVA,
  /** Rule that operates over only property source code input. */
  PROPERTY,
  /** Rule that operates over only xml source code input. */
  XML,
  /** Rule that operates over duplicate code analysis */
  DUPCODE,
}
