/*
 * Reports each creation of a java.text.SimpleDateFormat whose constructor arguments do not supply
 * a Locale. CreationChecker filters class instance creations by resolved type and then leaves the
 * Locale decision to RulesUtil.argumentIsNotLocale. CreationError emits one message-1 error at the
 * whole creation expression for each node that passes.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public final class SDFL extends JavaRule {
  public SDFL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new CreationChecker());
    head_node.setErrorDisplay(new CreationError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return CLASS_INSTANCE;
  }

  private final static class CreationChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXClassInstanceCreation creation = (IXClassInstanceCreation) javanode;
      IXTypeBinding tb = creation.resolveTypeBinding();
      // An unresolved type cannot be matched by name, so it is never reported.
      if (isNullBinding(tb)) {
        return ICheckerType.FALSE;
      }
      // Only the exact qualified name matches, so a subclass created with new does not match this
      // check.
      if (!"java.text.SimpleDateFormat".equals(tb.getQualifiedName())) {
        return ICheckerType.FALSE;
      }
      List<IXExpression> arguments = creation.arguments();
      // The helper's result is returned as the checker verdict, so it decides alone whether, for
      // example, new SimpleDateFormat("yyyy") is reported.
      return RulesUtil.argumentIsNotLocale(arguments);
    }
  }

  private final class CreationError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // The error covers the whole creation expression, not only the type name.
      return toJtestErrorArray(new JtestError(getPosition(node.getCurrentJavaNode()),
          getErrorMessage(1)));
    }
  }

  // class instance creation
  private static final int[] CLASS_INSTANCE = new int[] { IXASTNode.CLASS_INSTANCE_CREATION };

}
