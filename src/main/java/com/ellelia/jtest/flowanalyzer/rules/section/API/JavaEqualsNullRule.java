/*
 * Reports equals methods that return true for a null argument. It reuses the equals method name,
 * parameter type and messages from JavaEqualsRule and pairs them with an EqualsNullRuleEnforcer.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.API;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.EqualsNullRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * Equals method returns true on a null parameter
 * <p>
 * Java 规则：Equals 方法返回 null 参数上的 true
 */
public final class JavaEqualsNullRule extends JavaEqualsRule {//Java Equals 空规则

  public JavaEqualsNullRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  //  获得规则执行器
  public IRuleEnforcer getEnforcer(ParameterizableMap params) {
    // The anonymous subclass overrides getDescriptor so that the enforcer reports under this rule,
    // reached through the outer-instance this reference.
    return new EqualsNullRuleEnforcer(params) {
      public IRuleDescriptor getDescriptor() {
        return JavaEqualsNullRule.this;
      }
    };
  }

  @Override
  public String[] getErrorMessagePatterns() {
    // There is a single message pattern for this rule.
    return new String[] { Messages.EQUALS_METHOD_TRUE_ON_NULL };
  }

}
