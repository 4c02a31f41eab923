/*
 * Reports equals and hashCode calls made on an expression whose static type is java.net.URL.
 * Method invocations are head nodes. The checker needs an explicit receiver and resolves its type
 * before it resolves the method binding and compares the name. On a match it stores one JtestError
 * under ERROR, placed on the method name. The message argument is the name followed by "()".
 */
package com.ellelia.jtest.standards.rules.builtin.PB.API;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Do not use the java.net.URL.equals or the java.net.URL.hashCode methods.
 */
public class URL extends JavaRule{

	// method invocation nodes
	private static final int[] _NODE_TYPES  = new int[]{IXASTNode.METHOD_INVOCATION};

	private final class NodeChecker implements IJavaNodeChecker{

		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode xnode) {
			IXMethodInvocation mi = (IXMethodInvocation)xnode;
			IXExpression ex = mi.getExpression();
			// A call without a receiver, such as a bare hashCode(), has a null expression and is
			// not examined.
			if (ex != null) {
				IXTypeBinding tb = ex.resolveTypeBinding();
				// Only the receiver's static type is inspected. url.equals(other) matches, while
				// other.equals(url) with other typed as Object does not.
				if (!isNullBinding(tb) && _JAVA_NET_URL.equals(tb.getQualifiedName2())){
					IXMethodBinding mBinding = mi.resolveMethodBinding();
					if (!isNullBinding(mBinding)) {
						String methodName = mBinding.getName();
						// Only the name is compared, so every equals overload on URL qualifies.
						if (methodName.equals("equals") || methodName.equals("hashCode")) {
							// For example, url.hashCode() yields the message argument
							// "hashCode()".
							node.setAttribute("ERROR", new JtestError(getPosition(mi.getName()), getErrorMessage(1, methodName + "()")));
							return ICheckerType.TRUE;
						}
					}
				}
			}
			return ICheckerType.FALSE;
		}

	}

	private static final String _JAVA_NET_URL = "java.net.URL";

	public URL(JtestRuleTemplate ruleTemplate) {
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
