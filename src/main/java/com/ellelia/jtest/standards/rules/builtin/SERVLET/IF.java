/*
 * Reports every non-static field declared in a servlet class, because such fields are shared by
 * concurrent requests. NodeChecker visits each type declaration and skips virtual nodes and
 * non-servlet classes. It collects one error per declared variable of each instance field, stores
 * the list under the "ERRORS" attribute, and returns TRUE only if the list is non-empty.
 * ErrorChecker later reads that same attribute, so it relies on the checker having stored it
 * first.
 */
package com.ellelia.jtest.standards.rules.builtin.SERVLET;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Instance fields of servlets cause concurrent
 * access problems.
 * Name: IF
 * </pre>
 */
public class IF extends JavaRule {

  private static final int[] NODE_TYPES = new int[] {IXASTNode.TYPE_DECLARATION};

  public IF(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new ErrorChecker());
  }

  private final class NodeChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
      // skip virtual nodes
      if(javaNode.isVirtualNode()){
        return ICheckerType.FALSE;
      }

      List<JtestError> errors = new ArrayList<JtestError>();
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
      if(!ServletRulesUtil.isServletClass(typeDeclaration)) {
        return ICheckerType.FALSE;
      }
      
      IXFieldDeclaration[] fields = typeDeclaration.getFields();
      for(IXFieldDeclaration field : fields){
        // Only the static modifier is tested: static fields are skipped even if mutable, and final
        // instance fields are still reported.
        boolean isStaticField = XModifierUtil.isStatic(field.getModifiers());
        if(!isStaticField){
          List<IXVariableDeclarationFragment> fieldFragments = field.fragments();
          // A declaration such as "int a, b;" yields two errors, one at each name.
          for(IXVariableDeclarationFragment fieldFrag : fieldFragments){
            IXSimpleName fieldFragName = fieldFrag.getName();
            errors.add(new JtestError(getPosition(fieldFragName),
                                      getErrorMessage(1, fieldFragName.getIdentifier())));
          }
        }
      }

      // Nothing is stored on the node when no instance field exists, so the attribute is present
      // only alongside a TRUE result.
      if(!errors.isEmpty()){ // found field error
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else{
        return ICheckerType.FALSE;
      }
    }
  }

  private static final class ErrorChecker implements IJavaErrorDisplay {

    @SuppressWarnings({"unchecked"})
    public List<IJtestError> getErrors(final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node) {
      // The cast is unchecked; the value is the list NodeChecker put under "ERRORS".
      List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }
  }
}
