/*
 * Decides whether a rule is enabled by looking up its rule id among the test configuration
 * properties; only a value that parses as true enables the rule.
 */
package com.ellelia.jtest.flowanalyzer.rules.framework;

import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/** 类：Jtest 规则过滤器 */
public class JtestRulesFilter implements IRulesFilter {

  /** 字段：Jtest 测试配置 */
  private final ITestConfiguration _testConfiguration;

  /** 构造方法 */
  public JtestRulesFilter(ITestConfiguration testConfiguration) {
    _testConfiguration = testConfiguration;
  }

  @Override
  public boolean isAllowed(IRuleDescription ruleDescr) {
    String sValue = _testConfiguration.getProperties().getProperty(ruleDescr.getRuleId());
    // parseBoolean gives false for a null (absent) property and for any text other than "true" in
    // any letter case, so unknown rules are disallowed.
    return Boolean.parseBoolean(sValue);
  }

}
