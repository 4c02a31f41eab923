/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.incremental;

/**
 * The repositories that incremental analysis keeps between runs (not done: every run analyses all files, and no
 * group is made).
 */
public abstract class RepositoryGroup {
}
