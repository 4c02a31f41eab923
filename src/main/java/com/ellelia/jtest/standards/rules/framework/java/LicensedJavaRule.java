/*
 * Abstract base that passes the rule template straight to JavaRule and adds no behaviour.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Base class for licensed Java rules.
 */
public abstract class LicensedJavaRule extends JavaRule
{

  protected LicensedJavaRule( final JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }
}
