/*
 * Reports every unary plus prefix expression, such as +x, in Java source. The rule asks for
 * prefix-expression nodes only, and build pairs a checker for each one with a single-error
 * display. The checker does not return the error: it stores it on the node under the ERROR
 * attribute and answers TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.USC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class UNARY extends JavaRule
{
    private static final int[] _NODE_TYPES = {
        IXASTNode.PREFIX_EXPRESSION // unary prefix operators such as +x
    };
    public UNARY(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
	protected int[] getHeadNodeTypes()
    {
        return _NODE_TYPES;
    }

    private class NodeChecker  implements IJavaNodeChecker
    {
        @Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
        {
            IXPrefixExpression prefixExpression = (IXPrefixExpression) javaNode;
            // The null test guards the isSameOperator call. Only PLUS matches, so -x, !x, ++x and
            // --x all return FALSE.
            if(prefixExpression.getXOperator() != null && 
            	     IXPrefixExpression.Operator.PLUS.isSameOperator(prefixExpression.getXOperator()))
            {
            	node.setAttribute("ERROR", new JtestError(
                        getPosition(prefixExpression),getErrorMessage(1)));
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }

    @Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
    {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }
}
