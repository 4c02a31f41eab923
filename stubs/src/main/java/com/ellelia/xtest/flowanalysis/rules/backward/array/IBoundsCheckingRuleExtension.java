/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.backward.array;

/**
 * What an array-bounds rule adds to the plain bounds check: which indexes it cares about (for
 * example only those coming from tainted data). PLAIN STAND-IN: the bounds check itself is the
 * engine's own logic, which is not rebuilt, so no extension is asked anything.
 */
public interface IBoundsCheckingRuleExtension {
}
