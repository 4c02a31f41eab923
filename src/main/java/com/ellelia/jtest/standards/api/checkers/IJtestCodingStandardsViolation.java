/*
 * Extends a rule violation with a way to copy it under a different rule id.
 */
package com.ellelia.jtest.standards.api.checkers;

import com.ellelia.xtest.results.api.IRuleViolation;

public interface IJtestCodingStandardsViolation extends IRuleViolation {

  IJtestCodingStandardsViolation cloneForRuleId(String ruleId);
}
