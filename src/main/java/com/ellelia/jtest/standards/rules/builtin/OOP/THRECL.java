/*
 * Flags calls to the method named by Messages.GET_CLASS_LOADER when the receiver expression's
 * type, after erasure, is java.lang.Class. ToStringChecker tests each method invocation. On a
 * match it puts a one-element error list on the node under "ERRORS" and returns TRUE; build pairs
 * it with a DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class THRECL extends JavaRule {

	private final class ToStringChecker implements IJavaNodeChecker {

		public CheckType.CType check(final Node node, final IXASTNode javaNode) {
			final IXMethodInvocation methInv = (IXMethodInvocation)javaNode;
			final IXExpression methExpr = methInv.getExpression();
			// Calls without a receiver expression, or whose receiver type does not resolve, are
			// never flagged.
			if(methExpr != null){
				final IXTypeBinding methBind = methExpr.resolveTypeBinding();
				if(methBind != null){
					// Erasure lets receivers of type Class<String> and Class<?> both compare as
					// java.lang.Class.
					final IXTypeBinding erasedBind = methBind.getErasure();
					final String erasedQual = erasedBind.getQualifiedName();
					if("java.lang.Class".equals(erasedQual)
						&& methInv.getName().getIdentifier().equals(Messages.GET_CLASS_LOADER)){
							final List<JtestError> errors = new ArrayList<JtestError>();
							// The error is placed on the whole invocation node rather than just
							// the method name.
							errors.add(new JtestError(getPosition(javaNode), getErrorMessage(1, methInv.getName().getIdentifier())));
							node.setAttribute("ERRORS", errors);
							return ICheckerType.TRUE;
					}
				}
			}
			return ICheckerType.FALSE;
		}

	}

	public THRECL(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(final Node head_node) {
		head_node.setNodeChecker(new ToStringChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		return METH_INVS;
	}

	/**
	 * Single head type, so only method invocation nodes reach ToStringChecker.
	 */
	private static final int[] METH_INVS = {IXASTNode.METHOD_INVOCATION};

}
