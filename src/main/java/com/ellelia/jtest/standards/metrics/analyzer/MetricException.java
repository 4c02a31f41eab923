/*
 * Unchecked error for missing results, unknown metrics and dependency cycles.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

public class MetricException extends RuntimeException {

  static final long serialVersionUID = -1L;

  public MetricException(final String sMessage) {
    super(sMessage);
  }
}
