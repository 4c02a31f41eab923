/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.lang.cpp.symbolic;

import com.ellelia.xtest.flowanalysis.analyser.symbolic.GarbageCollector;

/**
 * Takes a method's own places when it is left.
 */
public class PlainMemoryGarbageCollector extends GarbageCollector {
}
