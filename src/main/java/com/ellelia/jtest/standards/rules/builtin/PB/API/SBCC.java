/*
 * Reports new StringBuffer(...) expressions whose first argument has type char. Class instance
 * creations are head nodes. The checker resolves the created type and requires
 * java.lang.StringBuffer and at least one argument, then resolves the type of the first argument.
 * On a char match it stores one JtestError under ERROR.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.API;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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
 * Flags StringBuffer constructors called with a char argument, which is
 * taken as the initial capacity rather than as content.
 */
public class SBCC extends JavaRule {

	// class instance creation nodes
	private static final int[] _NODE_TYPES  = new int[]{IXASTNode.CLASS_INSTANCE_CREATION};

	private final class NodeChecker implements IJavaNodeChecker{

		public CheckType.CType check(
				Node<IXASTNode, IXCompilationUnit> node, IXASTNode xnode) {
			IXClassInstanceCreation xci = (IXClassInstanceCreation) xnode;
			IXTypeBinding tb = xci.resolveTypeBinding();
			List<IXExpression> arguments = xci.arguments();
			// The constant is the receiver of equals, so a null qualified name just fails the
			// test. An empty argument list, as in new StringBuffer(), is rejected here, which
			// keeps get(0) below within range.
			if (isNullBinding(tb) || !_JAVA_LANG_STRING_BUFFER.equals(tb.getQualifiedName2()) || arguments.isEmpty()){
				return ICheckerType.FALSE;
			}
			IXExpression expression = arguments.get(0);
			IXTypeBinding expTb = expression.resolveTypeBinding();
			// StringBuffer has no char constructor, so a char widens to int and selects the
			// capacity constructor. Example: new StringBuffer('a') resolves the argument to "char"
			// and is reported, while new StringBuffer("a") resolves to java.lang.String and
			// passes.
			if (KEYWORD_CHAR.equals(expTb.getQualifiedName2())){
				// For a call argument such as s.charAt(0), the error marks the name charAt. Any
				// other argument is marked as a whole.
				if (expression.getNodeType() == IXASTNode.METHOD_INVOCATION)
					node.setAttribute("ERROR", new JtestError(getPosition(((IXMethodInvocation) expression).getName()), getErrorMessage(1)));
				else
					node.setAttribute("ERROR", new JtestError(getPosition(expression), getErrorMessage(1)));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

	}

	private static final String _JAVA_LANG_STRING_BUFFER = "java.lang.StringBuffer";
	private static final String KEYWORD_CHAR = "char";

	public SBCC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return _NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

}
