/*
 * Provides helpers for analyzers that store results in a database: the number of threads for
 * storing, read from the preference jtest.database.store.threads, and a progress manager labeled
 * with the analyzer's short name. getThreadsAmount calls getParallelJobsLimit only when the
 * preference is "auto", so a subclass that overrides the limit also changes the thread count in
 * that case.
 */
package com.ellelia.jtest.globals;

import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.standards.api.preferences.ParallelPrefsUtil;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.controller.AbstractAnalyzer;
import com.ellelia.xtest.common.controller.AnalyzerProgressManager;
import com.ellelia.xtest.common.controller.MessagesProvider;
import com.ellelia.xtest.common.controller.progress.IteratorsProgressManager;
import com.ellelia.xtest.common.progress.AbstractProgressStats;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;

/*
 * Abstraction for all analyzers saving results to database.
 */
public abstract class DatabaseAnalyzer extends AbstractAnalyzer {

  /**
   * Returns the number of threads configured for storing data;
   * "auto" uses the parallel jobs limit, invalid or non-positive values give 1.
   */
  protected int getThreadsAmount(ITestConfigurationServiceContext ctx){
    String threadsAmount = ctx.getPreferences().getProperty("jtest.database.store.threads");
    // Lower-casing and trimming before the comparison lets a value such as " AUTO " select the
    // parallel jobs limit, and the null check keeps a missing preference from reaching
    // toLowerCase.
    if(threadsAmount != null && "auto".equals(threadsAmount.toLowerCase().trim())){
      return getParallelJobsLimit(ctx);
    }
    int amount = PropertiesUtil.parseInt(threadsAmount, 1);
    // Zero and negative numbers still parse, so this check turns "0" or "-3" into 1.
    return amount > 0 ? amount : 1;
  }
  
  /**
   * Returns limit of parallel processing.
   */
  protected int getParallelJobsLimit(ITestConfigurationServiceContext ctx) {
    // Protected and non-final, so a subclass can supply its own limit for the "auto" case.
    return ParallelPrefsUtil.getParallelJobsLimit(ctx, -1, false);
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected IteratorsProgressManager<IResult> getProgressManager( AbstractProgressStats stats,
                                                                  IProgressMonitor monitor,
                                                                  long totalTestablesCount)
  {
    // The raw cast, allowed by the suppression above, presents the AnalyzerProgressManager as an
    // IteratorsProgressManager of IResult; the three message patterns supply the single-detail,
    // multiple-details and summary texts.
    return (IteratorsProgressManager) new AnalyzerProgressManager( getAnalyzerInfo().getShortName(),
                                        totalTestablesCount,
                                        stats,
                                        monitor,
                                        new MessagesProvider(Messages.SINGLE_DETAIL,
                                                             Messages.MULTIPLE_DETAILS,
                                                             Messages.SUMMARY_PATTERN)
    );
  }
  
}
