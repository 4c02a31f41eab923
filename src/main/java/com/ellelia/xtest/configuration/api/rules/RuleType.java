package com.ellelia.xtest.configuration.api.rules;

/**
 * The kind of rules that a description provider supplies.
 */
public enum RuleType {
  FlowAnalysis
}
