/*
 * Specializes GlobalConfigRule through two overrides: the property key is
 * "axis.development.system" and the error value is "true".
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class ADS extends GlobalConfigRule
{

  public ADS(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected String getCheckedProperty()
  {
    return "axis.development.system";
  }

  @Override
  protected String getErrorValue()
  {
    return "true";
  }

}
