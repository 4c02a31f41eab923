/*
 * Finds calls that compare a String with the empty string through equals and stores one error for
 * each on its node. Method invocations are the head nodes, and ToStringChecker filters them step
 * by step: the method name, a resolved binding, java.lang.String as declaring class, a
 * String-typed argument, and an argument value that evaluates to empty. When every step passes,
 * the checker places a JtestError under "ERROR" on the node, and ToStringError later reads that
 * attribute back, so the display depends on the checker having run first on the same node.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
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

/**
 * Reports String.equals calls whose String argument evaluates to the empty string. The message
 * argument is "!=" when the call is directly negated and "==" otherwise.
 */
public final class
EES
extends JavaRule
implements IJavaCommonTypeNames
{
  /**
   * Returns TRUE only after an error has been stored on the node. Every other path returns FALSE
   * without touching the node.
   */
  private final class ToStringChecker implements IJavaNodeChecker
  {
    
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      // Matching the identifier first avoids resolving bindings for the many calls that are not
      // named equals.
      if (!EQUALS.equals(methInv.getName().getIdentifier()))
        return ICheckerType.FALSE;

      // An unresolved call cannot be tied to String, so it is skipped.
      IXMethodBinding methBind = methInv.resolveMethodBinding();
      if (isNullBinding(methBind))
        return ICheckerType.FALSE;
      
      IXTypeBinding declClass = methBind.getDeclaringClass();
      // Only equals declared on java.lang.String qualifies.
      if (!JAVA_LANG_STRING.equals(declClass.getQualifiedName()))
        return ICheckerType.FALSE;
      
      List<IXExpression> params = methInv.arguments();
      
      // The first argument is taken as the compared value.
      IXExpression expr = params.get(0);
      IXTypeBinding tbind = expr.resolveTypeBinding();
      
      // The argument's static type must be String, so equals called with any other type is left
      // alone.
      if (!JAVA_LANG_STRING.equals(tbind.getQualifiedName()))
        return ICheckerType.FALSE;
      
      // A null value ends the check without a report.
      Object value = ExprEvaluateUtil.evaluateString(expr);
      if (value == null)
        return ICheckerType.FALSE;

      JtestError err;

      // A value that evaluates to a non-empty string, such as "a", reaches the final FALSE.
      if (EMPTY_STR.equals(value))
      {
        // Only the immediate parent is examined. A negation separated from the call by parentheses
        // therefore falls through to the "==" report.
        IXASTNode parent = methInv.getParent();

        // prefix expression
        if (parent.getNodeType() == IXASTNode.PREFIX_EXPRESSION)
        {
          IXPrefixExpression prefixExpr = (IXPrefixExpression)parent;
          if (IXPrefixExpression.Operator.NOT.equals(prefixExpr.getOperator()))
          {
            // The marker covers the whole negation, including the operator.
            err = new JtestError(getPosition(prefixExpr), getErrorMessage(1, "!="));
            if (EMPTY_STR.equals(value))
              err.addExtraMarkerAttribute("IS_QUICKFIXABLE", Boolean.TRUE.toString());

            // ToStringError reads this attribute for the final report.
            node.setAttribute("ERROR", err);

            return ICheckerType.TRUE;
          }
        }

        // The marker covers only the call, because no negation wraps it here.
        err = new JtestError(getPosition(methInv), getErrorMessage(1, "=="));
        if (EMPTY_STR.equals(value))
          err.addExtraMarkerAttribute("IS_QUICKFIXABLE", Boolean.TRUE.toString());

        node.setAttribute("ERROR", err);

        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
    
    
    
    private static final String EQUALS = "equals"; //$NON-NLS-1$
    private static final String EMPTY_STR = ""; //$NON-NLS-1$
  }
  
  
  /**
   * Only method invocations are offered to the checker.
   */
  private static final int[] METH_INVS = { IXASTNode.METHOD_INVOCATION };

  
  public
  EES(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  

  @Override
  protected void 
  build(Node head_node)
  {
    // The display reads the attribute that the checker sets, so these two are used as a pair.
    head_node.setNodeChecker(new ToStringChecker());
    head_node.setErrorDisplay(new ToStringError());
  }

  
  @Override
  protected int[] 
  getHeadNodeTypes()
  {
    return METH_INVS;
  }

  
  /**
   * Holds no state. Each report comes from the node it is given.
   */
  private static final class 
  ToStringError
  implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      // The checker stores exactly one error per reported node.
      JtestError err = (JtestError)node.getAttribute("ERROR");
      
      return toJtestErrorArray(err);
    }
  }
}
