package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Base of the Java rules that report duplicated code: their errors are duplicate-code errors (with path elements),
 * which the run turns into duplicate-code violations.
 */
public abstract class DupCodeJavaRule extends JavaRule {

  protected DupCodeJavaRule( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }
}
