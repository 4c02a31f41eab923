/*
 * Reports a method declaration that RulesUtil.isMain accepts when its throws clause lists at least
 * one type. Virtual nodes and declarations whose binding cannot be resolved are skipped. A report
 * is placed at the method name and uses message 1 for a single thrown type or message 2 for
 * several. It is stored under the ERROR attribute for the single-error display set in build.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * Flags main methods that declare thrown exceptions.
 */
public class MTE extends JavaRule {
  // method declarations
  private static final int[] NODE_TYPES = new int[]{
      IXASTNode.METHOD_DECLARATION,
  };

  public MTE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // Virtual nodes return FALSE before the cast to a method declaration and before any binding
      // is resolved.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      IXMethodDeclaration method = (IXMethodDeclaration) javaNode;
      IXMethodBinding methodBinding = method.resolveBinding();
      // Without a binding, isMain cannot be asked, so the method is left unreported.
      if (XASTNodeUtil.isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }
      if (RulesUtil.isMain(methodBinding) && !method.thrownExceptionsTypes().isEmpty()) {
        // The types listed in the declaration's throws clause are counted, so throws IOException
        // selects message 1 and throws IOException, SQLException selects message 2.
        if (method.thrownExceptionsTypes().size() == 1) {
          node.setAttribute("ERROR", new JtestError(getPosition(method.getName()),
            getErrorMessage(1)));
        }
        else {
          node.setAttribute("ERROR", new JtestError(getPosition(method.getName()),
            getErrorMessage(2)));
        }
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

}
