package com.ellelia.xtest.common.problems;

import com.ellelia.xtest.results.api.ISetupResult;

/**
 * A setup result that can take in another one of the same problem, so it is reported once.
 */
public interface IMergableSetupResult extends ISetupResult
{
  /**
   * Merges the given result into this one.
   *
   * @return true when merged; false (and this result unchanged) when the result is of another
   *         problem
   */
  boolean add( ISetupResult result );
}
