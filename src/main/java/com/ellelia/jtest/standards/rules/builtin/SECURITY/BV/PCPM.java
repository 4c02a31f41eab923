/*
 * Reports calls that the inherited isCheckedInvocation accepts when they sit inside a method that
 * is not private. getChecker hands the framework a PrivateMethodChecker for each visited
 * invocation node. The checker needs an enclosing method declaration that lacks the private
 * modifier. It then defers to isCheckedInvocation and only after both tests pass builds the report
 * with makeError.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class PCPM extends AbstractPrivilegedCodeRule {
  /** java security access controller reg exp */
  public static final String JAVA_SECURITY_ACCESS_CONRTOLLER = "^java\\.security\\.AccessController$";
  /** do privileged reg exp */
  public static final String DO_PRIVELAGED = "^doPrivileged$";

  private final class PrivateMethodChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXMethodInvocation xmi = (IXMethodInvocation)javanode;
      // 1. the enclosing method of this invocation is not private
      final IXMethodDeclaration xmd = xmi.getEnclosingMethod();
      // With no enclosing method the call is never reported; the cheap modifier test runs before
      // isCheckedInvocation so private methods short-circuit.
      if(xmd == null || XModifierUtil.isPrivate(xmd.getModifiers())) return ICheckerType.FALSE;
      // 2. this method invocation isPrivilegedCode (isCheckedInvocation)
      if(!isCheckedInvocation(xmi)) return ICheckerType.FALSE;
      // Both conditions hold here, so the enclosing declaration is passed along with the
      // invocation and node to build the error.
      return makeError(node, xmi, xmd);
    }
  }

  public PCPM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Being an inner class, the checker reaches the rule's isCheckedInvocation and makeError.
   */
  protected IJavaNodeChecker getChecker() {
    return new PrivateMethodChecker();
  }
}
