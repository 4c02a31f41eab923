/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker;

/**
 * Told when the kind of a path element's description changes.
 */
public interface IDescriptorTypeChangeListener {
}
