package com.ellelia.xtest.results.api;

/**
 * A violation of a metric threshold.
 */
public interface IMetricsViolation extends IRuleViolation {
}
