package com.ellelia.jtest.instrumentation.reporter.core.api;

import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.ClassStatsBuilder;

import java.util.Map;

/**
 * Interface used to manage merging process.
 */
public interface IMerger {
    /**
     * Merges collected and loaded runtime information into IRoot object.
     *
     * @param root original format of current results
     * @return Merged results
     */
    public IRoot merge(ITree root);

    /**
     * Merges collected and loaded runtime information into original structure of coverage results.
     * The result will be passed to the callback via {@link ICoverageConsumer}.
     *
     * @param root original format of current results
     * @param stats current coverage statistics
     */
    public void merge(ITree root, Map<Long, ClassStatsBuilder> stats);

    /**
     * Set callback for result of merging
     *
     * @param consumer callback
     */
    public IMerger setConsumer(ICoverageConsumer consumer);

    /**
     * Result callback type
     */
    public interface ICoverageConsumer {
        /**
         * Merge coverage results back to the original structure
         *
         * @param collectedCoverage coverage statistics
         */
        public void consume(Map<Long, ClassStatsBuilder> collectedCoverage);
    }
}
