package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricEstimator;
import com.ellelia.jtest.standards.metrics.analyzer.IMetricTestContext;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapts metric estimator to be used as generic {@link IMetricEstimator}.
 * 
 */
public abstract class MetricEstimatorAdapter implements IMetricEstimator, IJtestLogger {

  /**
   * The item-class and dependency arrays are stored as given, so getDependencies hands out the
   * caller's own array.
   */
  private final String _sDisplayName;
  private final String[] _asDependencies;
  private final Class<? extends ILanguageItem>[] _itemClass;

  private String _sMetricRuleId;

  /**
   * Stays 0 until setSeverity is called.
   */
  private int _metricRuleSeverity;

  /**
   * Instantiates new estimator without any allowed item class.
   * 
   * @param sName see {@link #getDisplayName()}
   * @param sMetricRuleId see {@link #getMetricId()}
   */
  protected MetricEstimatorAdapter(@Nonnull String sName, @Nonnull String sMetricRuleId) {
    // With no item classes, isItemEstimatable logs an error and rejects every item. This estimator
    // also declares no dependencies.
    this(sName, sMetricRuleId, null, new String[0]);
  }

  /**
   * Instantiates new estimator capable to estimate just the language items of the given types.
   * 
   * @param sName see {@link #getDisplayName()}
   * @param sMetricRuleId see {@link #getMetricId()}
   * @param itemClass types of language items that this estimator can estimate. If <code>null</code>,
   *        no item is estimatable.
   */
  protected MetricEstimatorAdapter(@Nonnull String sName, @Nonnull String sMetricRuleId,
      @Nullable Class<? extends ILanguageItem>... itemClass) {
    // This estimator declares no dependencies, so no other metric's results are required before
    // this one runs.
    this(sName, sMetricRuleId, itemClass, new String[0]);
  }

  /**
   * Instantiate new estimator capable to estimate just the language items of the given types.
   * 
   * @param sName see {@link #getDisplayName()}
   * @param sMetricRuleId see {@link #getMetricId()}
   * @param itemClass types of language items that this estimator can estimate. If <code>null</code>,
   *        no item is estimatable.
   * @param dependencies see {@link #getDependencies()}
   * 
   */
  protected MetricEstimatorAdapter(@Nonnull String sName, @Nonnull String sMetricRuleId,
      @Nullable Class<? extends ILanguageItem>[] itemClass, @Nonnull String... dependencies) {
    _sDisplayName = sName;
    _asDependencies = dependencies;
    _itemClass = itemClass;
    _sMetricRuleId = sMetricRuleId;
  }

  /** {@inheritDoc} */
  public boolean isItemEstimatable(ILanguageItem item) {
    // A null class list means no item can be estimated; reaching here is reported as an error, not
    // thrown.
    if (_itemClass == null) {
      errorTrace("Allowed item class is not set, should never reach this code!");
      return false;
    }

    // An item matches by isInstance, so subtypes of a listed class are accepted too. An empty list
    // or a null item gives false without logging.
    for (Class<? extends ILanguageItem> clazz : _itemClass) {
      if (clazz.isInstance(item))
        return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  public int getSeverity() {
    return _metricRuleSeverity;
  }

  /** {@inheritDoc} */
  public void setSeverity(int severity) {
    _metricRuleSeverity = severity;
  }

  /** {@inheritDoc} */
  public final String[] getDependencies() {
    return _asDependencies;
  }

  /** {@inheritDoc} */
  public final String getMetricId() {
    return _sMetricRuleId;
  }

  /** {@inheritDoc} */
  public String getDisplayName() {
    return _sDisplayName;
  }

  /**
   * Checks if item specified has children that are visible to given context.
   * 
   * @param item
   * @param estimatingContext
   * @return <code>true</code> if given item has children, which are visible to context. It returns
   *         <code>false</code> if item did not have any children at all, or none of them was visible to the
   *         given context (see {@link IMetricTestContext#accepts(ILanguageItem)}).
   */
  protected boolean hasChildren(ILanguageItem item, IMetricTestContext estimatingContext) {
    // True only when some accepted child has at least one accepted child of its own. An accepted
    // child without accepted children does not count.
    boolean bHasChildren = false;

    List<ILanguageItem> aChilds = item.getChildren();

    for (ILanguageItem child : aChilds) {
      if (estimatingContext.accepts(child) == false)
        continue;

      List<ILanguageItem> aTypeItems = child.getChildren();

      for (ILanguageItem grandson : aTypeItems) {
        if (estimatingContext.accepts(grandson)) {
          bHasChildren = true;
          // Leaves only the inner loop; the outer loop keeps scanning, but the flag never returns
          // to false once set.
          break;
        }
      }
    }

    return bHasChildren;
  }

}
