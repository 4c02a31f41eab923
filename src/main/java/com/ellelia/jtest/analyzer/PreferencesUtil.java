package com.ellelia.jtest.analyzer;

import com.ellelia.xtest.common.parallel.IParallelPreferences;

/**
 * Computes how many testables one processing group may hold, from the simultaneous limit, the
 * total testable count and the thread count.
 */
public class PreferencesUtil 
{
  /**
   * A negative limit gives 1. With limit 10, 40 testables and 4 threads, the result is 10 / 4 = 2.
   * A zero limit gives 0, which is raised to 1, so the result is never below 1.
   */
  public static int calculateGroupProcessingLimit( int simultaneousProcessingLimit_, 
                                                   int testablesAmount_,
                                                   boolean parallelEnabled_,
                                                   IParallelPreferences parallelPreferences_)
  {
    if( simultaneousProcessingLimit_ < 0 ) {
      return 1;
    }

    // The divisor comes from getNumberOfThreads, which never returns less than 1, so the division
    // cannot be by zero.
    int processingLimit = getNumberfOfTestables( testablesAmount_, simultaneousProcessingLimit_ );
    int numberOfGroups = getNumberOfThreads( parallelEnabled_, parallelPreferences_ );

    int limit = processingLimit / numberOfGroups;
    return Math.max( limit, 1 );
  }

  private static int getNumberfOfTestables(int testablesAmount_ ,int simultaneousProcessingLimit_)
  {
    // The testable count replaces the limit only when it is positive and smaller; a count of 0
    // keeps the limit.
    return ( testablesAmount_ > 0 && testablesAmount_ < simultaneousProcessingLimit_ ) ? 
        testablesAmount_  : simultaneousProcessingLimit_;
  }

  private static int getNumberOfThreads(boolean bParallelEnabled_, IParallelPreferences parallelPreferences_)
  {
    if( !bParallelEnabled_ ) {
      return 1;
    }
    // Parallel processing with a non-positive maximum thread count is treated as a single thread.
    if( parallelPreferences_.getMaxThreadsCount() > 0 ) {
      return parallelPreferences_.getMaxThreadsCount();
    } else {
      return 1;
    }

  }
}
