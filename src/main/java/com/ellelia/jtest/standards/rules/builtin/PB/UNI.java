package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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

import java.util.List;

/**
 * Reports (int) casts of Random.nextDouble() or nextFloat() called with no arguments. These return
 * values in [0, 1), and the cast truncates toward zero, so 0.73 becomes 0 and the result is always
 * 0.
 */
public final class UNI extends JavaRule {
  /**
   * This class finds the node and performs the evaluation of it.
   * 
   * This checker catches errors like this:
   * <code>
   * (int)random.nextDouble()
   * </code>
   * 
   * With all scenarios described below:
   * <code>
   * b = (int)random.nextDouble();
   * f((int)random.nextDouble());
   * return (int)random.nextDouble();
   * if ((int)random.nextDouble() == 3)
   * random.nextDouble() == 2.0 ? (int)1 : (int)random.nextDouble();
   * x = random.nextDouble() == 2.0 ? (int)1 : (int)random.nextDouble();
   * </code>
   * 
   */
  private static final class NextIntChecker implements IJavaNodeChecker {
    private static final String RANDOM = "java.util.Random";

    private static final String NEXT_DOUBLE = "nextDouble";

    private static final String NEXT_FLOAT = "nextFloat";

    @Override
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXCastExpression castexp = (IXCastExpression) javanode;
      // Parentheses are stripped, so (int)(r.nextDouble()) is matched. (int)(r.nextDouble() * 10)
      // is a multiplication and is not matched.
      final IXExpression expr = castexp.getExpression().getRidOfParenthesizedExpression();
      final IXType type = castexp.getType();
      // Casts to reference types such as (Integer) are skipped.
      if (!type.isPrimitiveType())
        return ICheckerType.FALSE;
      // If destination type is not 'int' the bug cannot happen
      if (!IXPrimitiveType.INT.equals(((IXPrimitiveType) type).getPrimitiveTypeCode()))
        return ICheckerType.FALSE;

      if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        final IXMethodInvocation methInv = (IXMethodInvocation) expr;

        // remember the invocation for the error message
        node.setAttribute("ERR_NODE", methInv);

        // expression is either nextDouble or nextFloat, the bug can happen....
        if (!NEXT_DOUBLE.equals(methInv.getName().getIdentifier()) && !NEXT_FLOAT.equals(methInv.getName().getIdentifier()))
          return ICheckerType.FALSE;

        // Needs to be a method in class Random
        final IXMethodBinding mbind = methInv.resolveMethodBinding();
        // A call whose binding cannot be resolved is not reported.
        if (isNullBinding(mbind))
          return ICheckerType.FALSE;
        final IXTypeBinding tbind = mbind.getDeclaringClass();
        // The declaring class must be exactly java.util.Random. A subclass that declares its own
        // nextDouble is not matched.
        if (!RANDOM.equals(tbind.getQualifiedName()))
          return ICheckerType.FALSE;

        // The bug only happens when the method has no arguments
        if (methInv.arguments().size() != 0)
          return ICheckerType.FALSE;

        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
  }

  private final class NextIntError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      final IXMethodInvocation methInv = (IXMethodInvocation) node.getAttribute("ERR_NODE");
      // Without the stored invocation, no error is produced.
      if (methInv == null)
        return null;
      final String name = methInv.getName().getIdentifier();
      // The error is placed on the cast expression, and the message names the called method.
      final JtestError err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1, name));
      return toJtestErrorArray(err);
    }
  }

  private static final int[ ] CAST_EXPRS = new int[ ] { IXASTNode.CAST_EXPRESSION };

  public UNI(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  public void build(final Node head_node) {
    head_node.setNodeChecker(new NextIntChecker());
    head_node.setErrorDisplay(new NextIntError());
  }

  @Override
  public int[ ] getHeadNodeTypes() {
    return CAST_EXPRS;
  }
}
