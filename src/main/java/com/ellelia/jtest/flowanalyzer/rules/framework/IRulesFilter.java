package com.ellelia.jtest.flowanalyzer.rules.framework;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

/** 接口：规则过滤器 */
public interface IRulesFilter {

  /** 方法：判断是否允许 */
  boolean isAllowed(IRuleDescription ruleDescr);

}
