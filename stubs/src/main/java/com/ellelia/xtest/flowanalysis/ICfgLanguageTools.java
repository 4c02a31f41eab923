/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis;

/**
 * The language's tools for building graphs.
 */
public interface ICfgLanguageTools {
}
