/*
 * Flags database access from Struts action classes. For each action class handed over by the base
 * rule, every method invocation is checked, and it is reported at the method name with message 1
 * when its resolved method name starts with "execute" and its declaring type has an interface
 * hierarchy containing java.sql.Statement.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;

import java.util.List;

public class ACDA extends AbstractActionClassRule {
  
  public ACDA (JtestRuleTemplate ruleTemplate) {
    super (ruleTemplate);
  }
  
  /**
   * Reports every invocation of an execute* method declared in a type
   * whose interface hierarchy contains java.sql.Statement.
   */
  @Override
  protected void checkActionClass (IXTypeDeclaration actionDecl, List<JtestError> errors) {
    List<IXMethodInvocation> methInvs = actionDecl.findNodes (new int[] {IXASTNode.METHOD_INVOCATION});
    for (IXMethodInvocation methInv : methInvs) {
      IXMethodBinding methBind = methInv.resolveMethodBinding();
      // Invocations whose binding does not resolve are skipped, so calls the parser cannot resolve
      // are never reported.
      if (!isNullBinding (methBind) && isDatabaseAccess (methBind)) {
        IXSimpleName name = methInv.getName();
        JtestError error = new JtestError (getPosition (name), getErrorMessage (1));
        errors.add (error);
      }
    }
  }

  private static boolean isDatabaseAccess (IXMethodBinding methBind) {
    // This is a prefix test, so executeQuery, executeUpdate and executeBatch all match, as does
    // plain execute.
    if (methBind.getName().startsWith (_EXECUTE)) {
      IXTypeBinding typeBind = methBind.getDeclaringClass();
      // A declaring class that does not resolve ends the check with false.
      if (!isNullBinding (typeBind)) {
        List<IXTypeBinding> hierarchy = typeBind.getTypeHierarchyList (IXTypeBinding.INTERFACE, true, true);
        return typeBind.isHierarchyContain (hierarchy, _STATEMENT_FQN);
      }
    }
    return false;
  }

  private static final String _EXECUTE = "execute";
  private static final String _STATEMENT_FQN = "java.sql.Statement";
}
