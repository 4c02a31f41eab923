/*
 * Runs a list of metric estimators over one compilation unit and gathers their values.
 * calculateMetrics turns the unit into an item tree through the factory, then for each estimator
 * first runs the estimators it depends on, discarding their output, and then runs the estimator
 * itself, keeping its output. estimateMetric walks the tree children first and stores each value
 * in a per-thread cache keyed by metric id and item full id, which estimators read back through
 * getResult. The order of dependencies comes from a depth-first search over the provider's
 * registry.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class MetricCalculator
implements IMetricResultsProvider, IJtestLogger
{
  protected static final Profiler RULE_STATS_PROFILER = Profiler.getProfiler( "metrics.profiler.id" );
  /**
   * One map per thread, so concurrent runs on one calculator keep separate results; getResult and
   * getFromCache need calculateMetrics to have set it on the calling thread.
   */
  private ThreadLocal<Map<MetricKey, MetricValue<? extends Number> >> _resultsCache = new ThreadLocal<Map<MetricKey, MetricValue<? extends Number>>>();
  private final IXLanguageItemsFactory _factory;
  private final IMetricsProvider _metricsProvider;

  public MetricCalculator( @Nonnull IXLanguageItemsFactory factory, @Nonnull IMetricsProvider metricsProvider )
  {
    _factory = factory;
    _metricsProvider = metricsProvider;
  }

  public Collection<MetricValue<? extends Number>> calculateMetrics( IXCompilationUnit compilationUnit, List<?extends IMetricEstimator> metrics )
  {
    // A fresh map per run, so values from an earlier compilation unit are never reused.
    _resultsCache.set( new HashMap<MetricKey, MetricValue<? extends Number>>() );
    try {
      List<MetricValue<? extends Number>> result = new ArrayList<MetricValue<? extends Number>>();
      ILanguageItem languageItem = _factory.getLanguageItem( compilationUnit, null );
      for ( IMetricEstimator metricEstimator : metrics )
      {
        // A failure resolving or running dependencies is only logged; the main estimator still
        // runs, and any getResult it makes for a missing dependency throws inside estimateMetric,
        // where it is logged per item.
        try {
          // Calculate dependent metrics
          for ( IMetricEstimator estimator : getDependentEstimators( metricEstimator ) ) {
            // We don't store dependent results
            estimateMetric( languageItem, estimator, new ArrayList<MetricValue<? extends Number>>() );
          }
        } catch ( Throwable thr ) {
          warn( thr );
        }

        try {
          // If this estimator was already run as a dependency of an earlier one in the list, its
          // values now come from the cache instead of being estimated again.
          estimateMetric( languageItem, metricEstimator, result );
        } catch ( Throwable thr ) {
          warn( "Metric rule: " + metricEstimator.getMetricId() + " exception", thr );
        }
      }
      return result;
    } finally {
      // Clearing rather than removing keeps the empty map bound to the thread for its next run.
      _resultsCache.get().clear();
    }
  }

  /**
   * Post-order walk: children are estimated before their parent, so a parent's estimator can call
   * getResult for the same metric on its children. Each produced or cached value is appended to
   * result.
   */
  public void estimateMetric( ILanguageItem item, IMetricEstimator metric, List<MetricValue<? extends Number>> result )
  {
    for ( ILanguageItem child : item.getChildren() )
    {
      estimateMetric( child, metric, result );
    }

    if ( metric.isItemEstimatable( item ) )
    {
      // Time spent on each item is recorded per metric id under the shared profiler.
      PerformanceMeter meter = RULE_STATS_PROFILER.getMeter( "startRun", metric.getMetricId() );
      try {
        meter.start();

        MetricValue<? extends Number> value = getFromCache( item.getFullId(), metric.getMetricId() );
        if ( value == null ) {
          // NO_VALUE stays when the estimator throws, so a failing item adds nothing, is not
          // cached, and is tried again the next time it is reached.
          MetricValue<? extends Number> metricVal = MetricValue.NO_VALUE;
          try {
            // This calculator serves as results provider; the test context is null, so estimators
            // run here must not rely on it.
            metricVal = metric.estimateMetric( item, this, null );
          } catch ( Throwable thr ) {
            warn( "Metric rule: " + metric.getMetricId() + " exception on: " + item.getFullId(), thr );
          }
          // Only real values are cached and reported; an estimator returning NO_VALUE leaves no
          // trace.
          if ( !MetricValue.NO_VALUE.equals( metricVal ) ) {
            result.add( toCache( metricVal ) );
          }
        }
        else {
          result.add( value );
        }
      } finally {
        meter.stop();
      }
    }
  }

  /**
   * Answers only from values cached in the current run, such as results of dependencies or of this
   * metric on child items.
   */
  @Override
  public MetricValue<? extends Number> getResult( String sMetricId, String sItemFullId ) throws MetricException
  {
    MetricValue<? extends Number> cachedResult = getFromCache( sItemFullId, sMetricId );
    if ( cachedResult != null )
    {
      return cachedResult;
    }
    else {
      throw new MetricException( "This item hasn't been calculated yet." );
    }
  }

  private MetricValue<? extends Number> getFromCache( String sItemFullId, String sMetricId )
  {
    return _resultsCache.get().get( new MetricKey( sMetricId, sItemFullId ) );
  }

  private MetricValue<? extends Number> toCache( MetricValue<? extends Number> metricValue )
  {
    // The key is taken from the value itself, not from the item and metric being estimated, so a
    // value built with another info or item is stored under that other key.
    _resultsCache.get().put( new MetricKey( metricValue.getMetricId(), metricValue.getItemFullId() ), metricValue );
    return metricValue;
  }

  /**
   * Depth-first post-order: each metric's dependencies are added to the linked set before the
   * metric, so every dependency precedes its users. resolvedMetrics holds every id entered; an id
   * found there but not yet in estimators is still on the current path, which means a cycle.
   * Example with A needing B and C, and B needing C: A enters B, B enters C, C is added, then B;
   * at A's turn C is resolved and already added, so it is skipped; then A, giving C, B, A. With A
   * needing B and B needing A, B finds A resolved but not added and throws.
   */
  private void getDependentEstimators( LinkedHashSet<String> estimators, String sMetricId, Set<String> resolvedMetrics )
  throws MetricException
  {
    resolvedMetrics.add( sMetricId );
    IMetricEstimator estimator = _metricsProvider.getMetricEstimator( sMetricId );
    // An unknown id, whether the starting one or any dependency, aborts the whole resolution.
    if ( estimator == null ) {
      throw new MetricException( "Metric " + sMetricId + " was not found" );
    }
    else if ( estimators.contains( estimator.getMetricId() ) ) {
      // Already placed through another branch, so its subtree is not walked again.
      return;
    }

    String[] aMetrics = estimator.getDependencies();
    for( int i = 0; i < aMetrics.length; i++ ) {
      String sDepEstimatorId = aMetrics[i];
      // Already resolved dependencies (shared by several metrics) are not cycles
      if ( resolvedMetrics.contains( sDepEstimatorId ) && !estimators.contains( sDepEstimatorId ) ) {
        throw new MetricException( "Circular dependency detected!" );
      }
      else {
        getDependentEstimators( estimators, sDepEstimatorId, resolvedMetrics );
      }
    }

    estimators.add( estimator.getMetricId() );
  }

  /**
   * Returns the estimators to run before the given one, in run order and without itself; the given
   * estimator must be registered under its own id or resolution throws.
   */
  public List<IMetricEstimator> getDependentEstimators( IMetricEstimator estimator )
  throws MetricException
  {
    LinkedHashSet<String> estimators = new LinkedHashSet<String>();
    getDependentEstimators( estimators, estimator.getMetricId(), new HashSet<String>() );
    // The recursion adds the starting metric last, so removing it leaves only its dependencies.
    estimators.remove( estimator.getMetricId() );

    List<IMetricEstimator> result = new ArrayList<IMetricEstimator>();
    for ( String sMetricId : estimators ) {
      // Instances come from the provider registry by id, not from the argument.
      result.add( _metricsProvider.getMetricEstimator( sMetricId ) );
    }
    return result;
  }

  /**
   * Cache key pairing a metric id with an item full id; equals and hashCode both use both fields
   * and accept nulls, so it behaves as a HashMap key.
   */
  private static class MetricKey {

    final String sMetricId;
    final String sItemId;

    MetricKey( String sMetricIdParam, String sItemIdParam )
    {
      sMetricId = sMetricIdParam;
      sItemId = sItemIdParam;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((sItemId == null) ? 0 : sItemId.hashCode());
      result = prime * result + ((sMetricId == null) ? 0 : sMetricId.hashCode());
      return result;
    }

    @Override
    public boolean equals( Object obj )
    {
      if ( this == obj ) { return true; }
      if ( obj == null ) { return false; }
      if ( getClass() != obj.getClass() ) { return false; }
      MetricKey other = (MetricKey)obj;
      if ( sItemId == null )
      {
        if ( other.sItemId != null ) { return false; }
      }
      else
        if ( !sItemId.equals( other.sItemId ) ) { return false; }
      if ( sMetricId == null )
      {
        if ( other.sMetricId != null ) { return false; }
      }
      else
        if ( !sMetricId.equals( other.sMetricId ) ) { return false; }
      return true;
    }
  }
}
