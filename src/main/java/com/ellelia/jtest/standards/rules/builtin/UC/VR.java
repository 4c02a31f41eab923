/*
 * Flags a return statement that ends the body of a void method. NodeChecker handles each method
 * declaration. Before it looks at the last statement, it rejects virtual nodes, unresolved
 * bindings, non-void methods, methods without a body and empty bodies. If the last statement's
 * node type is in the disabled list, nothing is reported. If it is a return, an error at the
 * return keyword is stored on the node under the ERROR attribute and the checker returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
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

import java.util.List;

/**
 *  This class procedurally implements VR rule.
 * 
 *  This rule finds redundant return statements at methods' end.
 */
public class VR extends JavaRule {

  private static final int[] NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };


  /**
   * Disabled node types.
   * When the last statement of a method body has one of these node types, no error is reported.
   */
  private static final List<Integer> NODE_TYPES_DISABLED = List.of(49, 12,
  61, 19, -125, 70,
  24, -126, 25, 86);

  public VR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode ) {
      // Virtual nodes are rejected before the cast and the binding lookup.
      if (javaNode.isVirtualNode())
        return ICheckerType.FALSE;

      IXMethodDeclaration method = (IXMethodDeclaration) javaNode;
      IXMethodBinding methodBinding = method.resolveBinding();
      if (XASTNodeUtil.isNullBinding(methodBinding)) {
        return ICheckerType.FALSE;
      }

      // check method return type
      if (!methodBinding.isVoidReturnType()) {
        return ICheckerType.FALSE;
      }

      // check method body
      IXBlock methodBody = method.getBody();
      // A method declared without a body, such as an abstract one, has nothing to inspect.
      if (methodBody == null)
        return ICheckerType.FALSE;

      List<IXStatement> methodStatements = methodBody.statements();

      if (!methodStatements.isEmpty()) {
        // check last statement in method body
        int lastStatement = methodStatements.size() - 1;
        // For a body { log(); return; } the last index is 1. Statement 1's type is tested first
        // against the disabled list and then against RETURN_STATEMENT.
        int lastStatementNodeType = methodStatements.get(lastStatement).getNodeType();
        if (NODE_TYPES_DISABLED.contains(lastStatementNodeType)) {
          return ICheckerType.FALSE;
        }

        // redundant last return statement found
        if (lastStatementNodeType == IXASTNode.RETURN_STATEMENT) {
          IXReturnStatement returnStatement = (IXReturnStatement) methodStatements.get(lastStatement);
          // The position is the return keyword rather than the whole statement.
          node.setAttribute("ERROR", new JtestError(getPosition(returnStatement.getReturnKeyword()), getErrorMessage(1)));
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }

}
