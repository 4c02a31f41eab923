/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.incremental;

/**
 * The tools of incremental analysis (not done: every run analyses all files).
 */
public interface IIncrementalAnalysisToolsFactory {
}
