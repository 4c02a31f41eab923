/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

/**
 * The types that library methods may throw.
 */
public interface IThrownTypesProvider {
}
