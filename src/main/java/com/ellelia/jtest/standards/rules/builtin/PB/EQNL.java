package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

/*
 * Reports equals method calls with a null argument.
 * If an object is non-null and its equals function is
 * given a null argument, it will always return false
 */
public class EQNL extends JavaRule {

  /**
   * Returns true if the following the error pattern:
   * o.equals(null)
   *
   */
  private final class EqualsNullChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(
      Node node,
      IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation)javanode;
      IXMethodBinding methBind = methInv.resolveMethodBinding();
      // Only calls that resolve to an equals method are examined. Unresolved calls are never
      // reported.
      if (isNullBinding(methBind) || !RulesUtil.isEqualsMeth(methBind)) {
        return ICheckerType.FALSE;
      }

      // This reports the o.equals(null) pattern. The receiver is not inspected.
      if (hasNullArgument(methInv)) {
        IXSimpleName name = methInv.getName();
        JtestError error = new JtestError(getPosition(name), getErrorMessage(1));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Returns true if the first argument of the invocation
     * is a null literal
     * @param methInv
     * @return
     */
    private boolean hasNullArgument(IXMethodInvocation methInv) {

      List<IXExpression> arguments = methInv.arguments();

      // Only the first argument is looked at. A call with no arguments is never reported.
      if (!arguments.isEmpty()) {
        IXExpression expr = arguments.get(0);
        // The argument is normalized by RulesUtil.findExpression before its node kind is tested.
        expr = RulesUtil.findExpression(expr);
        if (expr.getNodeType() == IXASTNode.NULL_LITERAL) {
          return true;
        }
        return false;
      }
      return false;
    }

  }

  private static final int[] _HEAD_NODES = new int[] { IXASTNode.METHOD_INVOCATION };

  public EQNL( JtestRuleTemplate ruleTemplate ){
	  super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return _HEAD_NODES;
  }

	/**
	 * Sets the node checker
	 */
	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new EqualsNullChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());

	}
}
