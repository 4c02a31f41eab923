/*
 * Holds one shared string constant whose value is the literal all.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

@SuppressWarnings("javadoc")
public interface IConstants {

  /** All issues identifier. */
  public static final String METRICS_RULES_ALL_VALUE = "all"; // NON-NLS-1$
}
