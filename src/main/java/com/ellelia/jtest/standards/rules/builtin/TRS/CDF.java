/*
 * Flags method calls made directly on a static field, named by a bare simple name, whose declared
 * type is exactly DateFormat, SimpleDateFormat or Calendar. Every method invocation is a head
 * node, and the attached error display does the whole check on each one, reporting at the method
 * name with message 1, which carries the method name and the type.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public final class CDF extends JavaRule {

	public CDF(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	// method invocations
	private static final int[] NODE_TYPES = { IXASTNode.METHOD_INVOCATION };

// ============================================================================	

	@Override
	protected void build(final Node head_node) {
		head_node.setErrorDisplay(new CalendarAndDataFormatError());
	}

// ============================================================================

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

// ============================================================================

	private final class CalendarAndDataFormatError implements IJavaErrorDisplay {

		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			JtestError err = null;
			IXMethodInvocation mv = (IXMethodInvocation)node.getCurrentJavaNode();
			IXExpression exp = mv.getExpression();

			// Only a bare simple-name receiver is checked; this.fmt is a field access and Cls.fmt
			// a qualified name, so neither is matched.
			if (exp != null && exp.getNodeType() == IXASTNode.SIMPLE_NAME) {
				IXSimpleName sn = (IXSimpleName)exp;
			
				if (sn.isVariable() && sn.isField()) {
					IXVariableBinding vb = (IXVariableBinding)sn.resolveBinding();
				
					if (!isNullBinding(vb) && XModifierUtil.isStatic(vb.getModifiers())) {
						IXTypeBinding type = vb.getType();
						
						if (!isNullBinding(type)) {
							String qn = type.getQualifiedName();

							// Matches the declared field type exactly; a field of a subclass type
							// is not reported, while a DateFormat field holding a SimpleDateFormat
							// is.
							if ("java.text.DateFormat".equals(qn) || "java.util.Calendar".equals(qn) || "java.text.SimpleDateFormat".equals(qn)) {
								err = new JtestError(getPosition(mv.getName()), getErrorMessage(1, mv.getName().getIdentifier(), qn));
							}
						}
					}
				}
			}

			return toJtestErrorArray(err);
		}
	}
}
