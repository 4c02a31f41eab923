/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.incremental;

/**
 * The language serialization policy that writes no language elements of its own.
 */
public class DummyLanguageSerializationPolicy {
}
