/*
 * Abstract base for parameterized licensed Java rules; its constructor and init only delegate to
 * LicensedJavaRule.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Base class for parameterized licensed Java rules.
 */
public abstract class LicensedJavaParameterizedRule extends LicensedJavaRule
{

  protected LicensedJavaParameterizedRule( final JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }


  @Override
  public void init()
  {
    super.init();
  }
}
