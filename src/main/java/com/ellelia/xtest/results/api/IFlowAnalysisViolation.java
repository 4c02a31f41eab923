package com.ellelia.xtest.results.api;

/**
 * A violation of a flow analysis rule, with the path that leads to it.
 */
public interface IFlowAnalysisViolation extends IRuleViolation {

  IPathElement[] getPathElements();
}
