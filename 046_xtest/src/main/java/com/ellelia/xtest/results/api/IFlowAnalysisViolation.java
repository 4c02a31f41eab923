package com.ellelia.xtest.results.api;

/**
 * A violation of a flow analysis rule.
 */
public interface IFlowAnalysisViolation extends IRuleViolation {
}
