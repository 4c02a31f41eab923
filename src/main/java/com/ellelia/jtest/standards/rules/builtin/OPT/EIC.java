/*
 * Supplies the chained-call base rule with two call tests over resolved method bindings: the first
 * accepts a no-argument toLowerCase or toUpperCase declared by java.lang.String, and the second
 * accepts any equals that takes one argument.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

public class EIC extends ChainedMethodCallRule {

  private static final String TO_LOWER_CASE = "toLowerCase";
  private static final String TO_UPPER_CASE = "toUpperCase";
  private static final String EQUALS = "equals";

  public EIC( JtestRuleTemplate ruleTemplate ) {
    super(ruleTemplate);
  }

  /**
   * An unresolved binding gives false rather than a match.
   */
  boolean isFirstMethod(IXMethodInvocation methInv) {
    IXMethodBinding methBind = methInv.resolveMethodBinding();
    if (!isNullBinding(methBind)) {
      String sName = methBind.getName();
      // The zero-parameter test leaves out the overloads that take a Locale.
      if (
          (TO_LOWER_CASE.equals(sName) || TO_UPPER_CASE.equals(sName))
          && methBind.getParameterTypes().length == 0
          ) {
        IXTypeBinding typeBind = methBind.getDeclaringClass();
        String sQN = typeBind.getQualifiedName2();
        return IJavaCommonTypeNames.JAVA_LANG_STRING.equals(sQN);
      }
    }
    return false;
  }

  boolean isSecondMethod(IXMethodInvocation methInv) {
    IXMethodBinding methBind = methInv.resolveMethodBinding();
    if (!isNullBinding(methBind)) {
      // The declaring class is not checked here, so equals on any type is accepted.
      if (EQUALS.equals(methBind.getName()) && methBind.getParameterTypes().length == 1) {
        return true;
      }
    }
    return false;
  }

}
