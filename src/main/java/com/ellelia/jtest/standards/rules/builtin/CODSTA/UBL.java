package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;

import java.util.List;

/**
 * Reports Integer.parseInt calls with radix 2.
 * This checker will check if following condition all true at the same time
 *  1, The invocation node will be an method invocation 
 *  2, The invocation node's method full qualified name is java.lang.Integer$parseInt(java.lang.String,int)
 *  3, The second parameter of method is a number literal and value is 2
 *  4, The first parameter of method is a String literal (have quick fix error) or, unless only literals are checked,
 *     a variable name (without quick fix error)
 */
public class UBL extends AbstractParameterizedRule {

	/**
	 * Check only literals parameter properties name
	 */
	public static final String CHECK_ONLY_LITERALS_PROPERTY_NAME = "CHECK_ONLY_LITERALS";

	/**
	 * Default of the check only literals parameter
	 */
	public static final boolean CHECK_ONLY_LITERALS_DEFAULT = false;

	/**
	 * Qualified name of Integer.parseInt(String, int)
	 */
	private static final String S_INTEGER_PARSEINT_NAME = "java.lang.Integer$parseInt(java.lang.String,int)";

	/**
	 * Declares if any errors can be quick fixed
	 */
	private static final String S_QUICKFIX_EXTRA_PARAM = "canBeQuickfixed";
	private static final String S_RULE_NAME = "CODSTA.READ.UBL";

	public UBL(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * whether only string literal arguments are checked
	 */
	private boolean _bcheckOnlyLiterals = CHECK_ONLY_LITERALS_DEFAULT;

	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new UBLChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
		_bcheckOnlyLiterals = getBooleanStoreValue(CHECK_ONLY_LITERALS_PROPERTY_NAME);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.METHOD_INVOCATION};
	}

	private final class UBLChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
			IXMethodInvocation xMethodInvocation = (IXMethodInvocation)javaNode;
			// The compatibility check runs before the binding is resolved, so nodes that fail it
			// never reach the parseInt match.
			if (!CompatibilityChecker.isJava7Compatible(node, javaNode, S_RULE_NAME)) {
				return ICheckerType.TRUE;
			}
			CheckType.CType checkerType = ICheckerType.FALSE;
			IXMethodBinding methodBinding = xMethodInvocation.resolveMethodBinding();
			String sMethodQualifiedName = methodBinding.getFullyQualifiedName();
			// Only the exact two-argument signature matches. The one-argument parseInt(String) is
			// never reported.
			if (S_INTEGER_PARSEINT_NAME.equals(sMethodQualifiedName)) {
				List<IXExpression> xArguments = xMethodInvocation.arguments();
				// The matched signature guarantees exactly two arguments.
				IXExpression xFirstArgument = xArguments.get(0);
				IXExpression xSecondArgument = xArguments.get(1);
				JtestError error = null;
				if (xSecondArgument instanceof IXNumberLiteral) {
					// Only a literal 2 counts. A constant such as RADIX or an expression such as 1
					// + 1 is not recognised.
					if (((IXNumberLiteral)xSecondArgument).getIntegerValue() == 2) {
						if (xFirstArgument instanceof IXStringLiteral) {
							error = new JtestError(getPosition(xMethodInvocation),getErrorMessage(1, xMethodInvocation.getNodeContent()));
							// Only the literal form is flagged as quick-fixable.
							error.addExtraMarkerAttribute(S_QUICKFIX_EXTRA_PARAM, "true");
						}
						if (!_bcheckOnlyLiterals) {
							// A string literal is never a simple name, so at most one of the two
							// branches sets error. Only a bare variable is reported. Method
							// results, field accesses and concatenations are not.
							if (xFirstArgument instanceof IXSimpleName && ((IXSimpleName)xFirstArgument).isVariable()) {
								error = new JtestError(getPosition(xMethodInvocation),getErrorMessage(2, xMethodInvocation.getNodeContent()));
							}
						}
					}
				}
				if (error != null) {
					// Each invocation stores at most one error.
					node.setAttribute("ERROR", error);
					checkerType = ICheckerType.TRUE;
				}
			}
			return checkerType;
		}
	}
}
