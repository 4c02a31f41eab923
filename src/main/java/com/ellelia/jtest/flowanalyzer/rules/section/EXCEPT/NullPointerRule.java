/*
 * The concrete rule for possible null dereferences. It adds the nullNotAcceptors method list to
 * the base parameter map and builds a Java enforcer. That enforcer's parameter manager reads this
 * list and the base potentialNullReturners list back from the same map.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

/**
 * A possible NULL pointer dereference
 * <p>
 * Java 规则：可能的 NULL 指针取消引用
 */
public class NullPointerRule extends AbstractJavaNullPointerRule {

  public NullPointerRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  public IRuleEnforcer getEnforcer(ParameterizableMap params) {
    // A new parameters manager wraps each params map passed in, and this rule serves as the
    // enforcer's descriptor.
    return new JavaNullPointerRuleEnforcer(new JavaNpeParametersManager(params), this);
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    ParameterizableMap result = super.getRuleParametersMap();
    // JavaNpeParametersManager.createNullNotAcceptors reads this literal key, so the two strings
    // must stay identical.
    RuleTestConfigParamsReader.addMethodsListParamFromTestConfig(this, result, "nullNotAcceptors", true); //$NON-NLS-1$
    return result;
  }

}
