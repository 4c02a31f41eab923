/*
 * Flags direct run() calls whose resolved method is declared by a Thread subclass, and, when the
 * CHECK_RUNNABLE option is on, by a Runnable implementer. Only method-invocation nodes reach the
 * rule. RunError does all the work as the error display and builds at most one JtestError per
 * invocation.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class IRUN extends AbstractParameterizedRule {
	private static final int[] HEAD_NODES = { IXASTNode.METHOD_INVOCATION };

	private static final String JAVA_LANG_THREAD = "java.lang.Thread";
	public static final String CHECK_RUNNABLE = "CHECK_RUNNABLE";
	public final static boolean DEFAULT_CHECK_RUNNABLE = false;

	public IRUN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	@Override
	protected void build(Node head_node) {
		head_node.setErrorDisplay(new RunError());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	private final class RunError implements IJavaErrorDisplay {
		/**
		 * Read once when build creates the display, so the option value in force at build time
		 * applies to every node.
		 */
		private final boolean _bCheckRunnableObj = getBooleanStoreValue(CHECK_RUNNABLE);

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			JtestError ret = null;
			IXMethodInvocation xmi = (IXMethodInvocation) javanodes.get(0);
			// isRunMethod matches on name and argument count only; types are checked afterwards
			// through the resolved binding.
			if (isRunMethod(xmi)) {
				IXMethodBinding ixmb = xmi.resolveMethodBinding();
				IXExpression xe = xmi.getExpression();
				// A call with no receiver, such as a bare run() inside the class itself, has a
				// null expression and is never reported.
				if (!isNullBinding(ixmb) && (null != xe)) {
					// The type tested is the class declaring the resolved run() method, not the
					// static type of the receiver expression.
					IXTypeBinding ixtb = ixmb.getDeclaringClass();
					if(extendsThread(ixtb)){
						ret = new JtestError(getPosition(xmi.getName()), getErrorMessage(1, xe.toString()));
					} else if(_bCheckRunnableObj && implementsRunnable(ixtb)) {
						ret = new JtestError(getPosition(xmi.getName()), getErrorMessage(2, xe.toString()));
					}
				}
			}

			return (toJtestErrorArray(ret));
		}

		private boolean extendsThread(IXTypeBinding ixtb) {
			// Thread is searched among the CLASS entries of the hierarchy, while
			// implementsRunnable searches the INTERFACE entries for Runnable.
			List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
			return ixtb.isHierarchyContain(hierarchy, JAVA_LANG_THREAD);
		}

		private boolean implementsRunnable(IXTypeBinding ixtb) {
			List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
			return ixtb.isHierarchyContain(hierarchy, Runnable.class.getName());
		}

		private boolean isRunMethod(IXMethodInvocation xmi) {
			String xmiName = xmi.getName().getIdentifier();
			// Example: t.run() matches, while a run(x) overload with one argument does not.
			boolean zeroArgs = 0 == xmi.arguments().size();
			if("run".equals(xmiName) && zeroArgs) {
				return true;
			} else {
				return false;
			}
		}
	}
}
