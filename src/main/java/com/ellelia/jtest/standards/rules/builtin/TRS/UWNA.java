/*
 * Reports, for each while statement, every call named sleep in its body whose resolved declaring
 * class is java.lang.Thread. PollingLoopChecker collects one JtestError per matching call,
 * positioned at the called name, and stores the list on the rule node under "ERRORS". The
 * statement is reported only when that list is not empty. DefaultJavaErrorDisplay is the display.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule checks for calls to java.lang.Thread's sleep method from a while
 * loop body.
 */
public class UWNA extends JavaRule {

  public UWNA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new PollingLoopChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  private static final int[] HEAD_NODE_TYPES = {IXASTNode.WHILE_STATEMENT};
  private static final String SLEEP = "sleep";

  private final class PollingLoopChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // Virtual nodes are skipped before the cast to a while statement.
      if (javaNode.isVirtualNode()) return ICheckerType.FALSE;
      IXWhileStatement whileStatement = (IXWhileStatement) javaNode;
      IXStatement whileStatementBody = whileStatement.getBody();
      // Only the body is searched, so a sleep call in the loop condition is not collected.
      List<IXMethodAccess> methodAccesses = whileStatementBody.findNodes(new int[]{-122});
      List<JtestError> errors = new ArrayList<JtestError>();
      for (IXMethodAccess methodAccess : methodAccesses) {
        // The identifier filter runs first, so binding resolution happens only for calls named
        // sleep, and a call whose binding is unresolved is dropped without an error.
        if (!methodAccess.getName().getIdentifier().equals(SLEEP)) {
          continue;
        }
        IXMethodBinding methodBinding = methodAccess.resolveMethodBinding();
        if (!isNullBinding(methodBinding)) {
          if (methodBinding.getDeclaringClass().getQualifiedName().equals(IJavaCommonTypeNames.JAVA_LANG_THREAD)) {
            errors.add(new JtestError(getPosition(methodAccess.getName()), getErrorMessage(1)));
          }
        }
      }
      // Several sleep calls in one body give several errors under a single TRUE result; with none,
      // FALSE is returned and the attribute is not set.
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }
}
