/*
 * Supplies the equals method name, its parameter type name, and the default cause and point
 * messages. The EqualsRule subclasses for null and reflexive checks share these values.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.API;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.EqualsRule;
import com.ellelia.xtest.flowanalysis.rules.Messages;

/**
 * Base of the Java rules that check the equals(java.lang.Object) method.
 * 检查 equals 方法的 Java 规则的基类
 */
public abstract class JavaEqualsRule extends EqualsRule {

  public JavaEqualsRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  public String getEqualsMethodName() {
    return "equals";
  }

  public String getEqualsMethodParameterTypeName() {
    // The parameter type is given as a fully qualified name, not the simple name Object.
    return "java.lang.Object";
  }

  public String getDefaultCauseMessage() {
    return Messages.EQUALS_METHOD_CAUSE;
  }

  public String getDefaultPointMessage() {
    return Messages.EQUALS_METHOD_POINT;
  }

}
