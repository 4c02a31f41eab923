package com.ellelia.jtest.standards.metrics.analyzer;

import javax.annotation.Nonnull;

/**
 * Interface defining metric information.
 */
public interface IMetricInfo {

  /**
   * Returns metric ID.
   * @return metric ID
   */
  @Nonnull
  public String getMetricId();

  /**
   * Returns metric name.
   * @return metric name
   */
  @Nonnull
  public String getDisplayName();

  /**
   * Returns rule severity.
   * @return rule severity
   */
  public int getSeverity();

  /**
   * Sets severity of metrics.
   * @param severity new severity value of metrics
   */
  public void setSeverity( int severity );
}
