package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.IResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a monitor among analyzers by their weights: each analyzer gets a sub task worth its
 * weight, and the monitor advances as those sub tasks do. The exit iterator is the joined results
 * of the analyzers; its end ends the monitor.
 */
public class AnalyzersProgressManager extends AbstractTestablesProgressManager<IResult>
{
  /** The weight of an analyzer the map does not name. */
  public static final int DEFAULT_WEIGHT = 3;

  private final Map<String, Integer> _weights;

  /**
   * @param weights the weight of each analyzer, by analyzer id
   */
  public AnalyzersProgressManager( long lTestablesAmount, IProgressMonitor monitor, Map<String, Integer> weights )
  {
    super( monitor, sum( weights ) );
    _weights = new HashMap<String, Integer>( weights );
  }

  private static long sum( Map<String, Integer> weights )
  {
    long lSum = 0;
    for( Integer weight : weights.values() ) {
      lSum += weight != null ? Math.max( 0, weight.intValue() ) : DEFAULT_WEIGHT;
    }
    return lSum;
  }

  /**
   * @return the sub task of the analyzer, worth its weight
   */
  public IProgressMonitor createSubTaskFor( String sAnalyzerId )
  {
    Integer weight = _weights.get( sAnalyzerId );
    return getMonitor().subTask( weight != null ? Math.max( 0, weight.intValue() ) : DEFAULT_WEIGHT );
  }

  @Override
  protected void updateMonitor()
  {
    // the monitor advances through the sub tasks of the analyzers
  }
}
