/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker;

/**
 * The pieces of a language that the analysis uses.
 */
public interface IFlowAnalysisLanguageFactory {
}
