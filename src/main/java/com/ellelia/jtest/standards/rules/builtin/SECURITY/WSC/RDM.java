/*
 * Reports each call to a method whose declaring class is java.util.Random, or for which
 * isSuperClassContain(JAVA_UTIL_RANDOM, true) holds, and each call named random on a class
 * matching java.lang.Math in the same way. The framework hands every method-invocation node to
 * NodeChecker. NodeChecker resolves the called method and its declaring class. When it finds a
 * match, it stores the error on the node for DefaultJavaSingleErrorDisplay to report.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

public class RDM extends JavaRule {

	/** Method invocation nodes. */
	private static final int[] HEAD_NODE_TYPES = { IXASTNode.METHOD_INVOCATION };

	/** The name of the util.Random class. */
	private static final String JAVA_UTIL_RANDOM = "java.util.Random";  //$NON-NLS-1$
	/** Name of the random() method in java.lang.Math. */
	private static final String RANDOM_METHOD = "random";  //$NON-NLS-1$

	public RDM(JtestRuleTemplate rt) { super(rt); }

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		// The checker decides per node and stores any error under the "ERROR" attribute, which the
		// single-error display then reports.
		head_node.setNodeChecker(new NodeChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() { return HEAD_NODE_TYPES; }

	private class NodeChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {//NOPMD
			// Virtual nodes are skipped without resolving bindings.
			if (javaNode.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			final IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javaNode;
			final IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
			// A call whose binding cannot be resolved is never reported, so unresolved code gives
			// no finding instead of a guess.
			if (isNullBinding(xMethodBinding)) {
				return ICheckerType.FALSE;
			}
			final IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
			if (isNullBinding(xTypeBinding)) {
				return ICheckerType.FALSE;
			}
			// For example, Math.abs(x) fails the second clause because its name is not random, so
			// it is flagged only if its declaring class passes the Random check.
			final boolean bViolationOccurred = xTypeBinding.isSuperClassContain(JAVA_UTIL_RANDOM, true)
				|| (xMethodBinding.getName().equals(RANDOM_METHOD) && xTypeBinding.isSuperClassContain(IJavaCommonTypeNames.JAVA_LANG_MATH, true));

			if (bViolationOccurred) {
				// The error is placed on the invoked method's name rather than on the whole call
				// expression.
				node.setAttribute("ERROR",	new JtestError(getPosition(xMethodInvocation.getName()), getErrorMessage(1)));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}
}
