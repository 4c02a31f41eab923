/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: graphs of called methods), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.methodinfo.provider;

/**
 * Where a rule's walk would take the graphs of the methods that a path calls. The stand-in walk
 * stays within the analysed method (see rules.SimulationBasedRuleEnforcer), so nothing asks a
 * provider for a graph.
 */
public interface IMethodInfoProvider {
}
