/*
 * Reports Math.ceil calls whose first argument is a cast to float or double, primitive or boxed,
 * of an expression typed int, long or short, primitive or boxed. CeilChecker stores that argument
 * on the rule node under ERR_NODE before returning TRUE. CeilError reads it back to place the
 * message, so the two share that attribute key.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

public class ICDPC extends JavaRule {
  private final static class CeilChecker implements IJavaNodeChecker {
    final static String CEIL = "ceil";
    final static String MATH = IJavaCommonTypeNames.JAVA_LANG_MATH;
    final static String FLOAT = IJavaCommonTypeNames.JAVA_LANG_FLOAT;
    final static String DOUBLE = IJavaCommonTypeNames.JAVA_LANG_DOUBLE;
    final static String LONG = IJavaCommonTypeNames.JAVA_LANG_LONG;
    final static String SHORT = IJavaCommonTypeNames.JAVA_LANG_SHORT;
    final static String INTEGER = IJavaCommonTypeNames.JAVA_LANG_INTEGER;

    /**
     * Worked case: Math.ceil((double) count) with count an int passes the name, declaring-class,
     * cast and type tests in turn and returns TRUE; Math.ceil(count / 2.0) fails at the cast test.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      IXMethodBinding methBind = methInv.resolveMethodBinding();
      if (isNullBinding(methBind)) {
        return ICheckerType.FALSE;
      }
      String name = methBind.getName();
      if (!CEIL.equals(name)) {
        return ICheckerType.FALSE;
      }
      String qualClassName = methBind.getDeclaringClass().getQualifiedName2();
      if (!MATH.equals(qualClassName)) {
        return ICheckerType.FALSE;
      }
      List<IXExpression> args = methInv.arguments();
      // Guards the get(0) below; only the first argument is examined.
      if (args.size() == 0) {
        return ICheckerType.FALSE;
      }
      // Parentheses are stripped from the argument and from the cast operand, so
      // Math.ceil(((double)(n))) still matches.
      IXExpression arg1 = args.get(0).getRidOfParenthesizedExpression();
      // cast expression
      if (arg1.getNodeType() != IXASTNode.CAST_EXPRESSION) {
        return ICheckerType.FALSE;
      }
      IXCastExpression castExpr = (IXCastExpression)arg1;
      IXType type = castExpr.getType();
      IXExpression castedExpr = castExpr.getExpression().getRidOfParenthesizedExpression();
      // The target type comes from the cast's written type, and the operand type comes from the
      // inner expression.
      IXTypeBinding typeBind = type.resolveBinding();
      IXTypeBinding castedBind = castedExpr.resolveTypeBinding();
      if (!isFloat(typeBind)) {
        return ICheckerType.FALSE;
      }
      if (!isWhole(castedBind)) {
        return ICheckerType.FALSE;
      }
      // The unstripped argument is stored, so the message covers the argument as written,
      // parentheses included.
      node.setAttribute("ERR_NODE", args.get(0));
      return ICheckerType.TRUE;
    }

    /**
     * Primitive float and double are recognised by binding kind, and Float and Double by qualified
     * name.
     */
    private static boolean isFloat( IXTypeBinding typeBind ) {
      if (typeBind.isFloatType() || typeBind.isDoubleType()) {
        return true;
      }
      if (FLOAT.equals(typeBind.getQualifiedName2()) || DOUBLE.equals(typeBind.getQualifiedName2())) {
        return true;
      }
      return false;
    }

    /**
     * Only int, long and short and their wrappers count; byte, char and their wrappers return
     * false.
     */
    private static boolean isWhole( IXTypeBinding typeBind ) {
      if (typeBind.isLongType() || typeBind.isShortType() || typeBind.isIntegerType()) {
        return true;
      }
      if (LONG.equals(typeBind.getQualifiedName2()) || SHORT.equals(typeBind.getQualifiedName2()) || INTEGER.equals(typeBind.getQualifiedName2())) {
        return true;
      }
      return false;
    }
  }

  // method invocations
  private static final int[] HEAD_TYPES = {IXASTNode.METHOD_INVOCATION};

  public ICDPC( JtestRuleTemplate ruleTemplate ) {
    super(ruleTemplate);
  }

  @Override
  protected void build( Node head_node ) {
    head_node.setNodeChecker(new CeilChecker());
    head_node.setErrorDisplay(new CeilError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_TYPES;
  }

  private final class CeilError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception {
      // CeilChecker writes ERR_NODE just before it returns TRUE for this node.
      IXASTNode errNode = (IXASTNode)node.getAttribute("ERR_NODE");
      JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1));
      return toJtestErrorArray(err);
    }
  }
}
