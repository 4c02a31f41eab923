/*
 * Common base for cyclomatic-complexity estimators: it fixes the accepted item type to
 * IMethodItem, so subclasses supply only a name and a short name.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;

/**
 * Abstract metric estimator for Cyclomatic Complexity metric.
 */
public abstract class AbstractCyclomaticComplexity extends MetricEstimatorAdapter
{
  protected AbstractCyclomaticComplexity(String sName, String sShortName)
  {
    super(sName, sShortName, IMethodItem.class);
  }

}
