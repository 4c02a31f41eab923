/*
 * Reports equals methods that are not reflexive. It reuses the equals settings from JavaEqualsRule
 * and pairs them with an EqualsReflexiveRuleEnforcer.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.API;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.EqualsReflexiveRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * Equals method not reflexive equals 方法不是自反的
 */
public final class JavaEqualsReflexiveRule extends JavaEqualsRule {

  public JavaEqualsReflexiveRule(String sAnalyzerId, IRuleDescription ruleDescription) {//构造方法
    super(sAnalyzerId, ruleDescription);
  }

  //获得规则执行器
  public IRuleEnforcer getEnforcer(ParameterizableMap params) {
    // The anonymous subclass ties the enforcer's descriptor to this rule instance through the
    // outer-instance this reference.
    return new EqualsReflexiveRuleEnforcer(params) {//EqualsReflexive规则执行器
      public IRuleDescriptor getDescriptor() {//获取描述符
        return JavaEqualsReflexiveRule.this;
      }
    };
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // There is a single message pattern for this rule.
    return new String[] { Messages.EQUALS_METHOD_NOT_REFLEXIVE };
  }

}
