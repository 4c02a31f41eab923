/*
 * Reports method invocations whose resolved method declares java.io.FileNotFoundException in its
 * throws list when the call has no enclosing try statement. build installs a ConsoleWriteChecker
 * that holds the rule, and the checker calls back into the rule for positions and message text.
 * Each invocation gets at most one error per matching declared type, stored under the ERRORS
 * attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of Jtest rule SNFD: flags calls that may throw
 * java.io.FileNotFoundException outside of a try statement.
 */
public class SNFD extends LicensedJavaRule {

	/**
	 * Holds only the rule reference; instances come from newInstance because the constructor is
	 * private.
	 */
	static final class ConsoleWriteChecker implements IJavaNodeChecker {
		private final SNFD _rule;

		private ConsoleWriteChecker(SNFD rule) {
			_rule = rule;
		}

		static ConsoleWriteChecker newInstance(SNFD rule) {
			return new ConsoleWriteChecker(rule);
		}

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {

			IXMethodInvocation methInv = (IXMethodInvocation) javanode;
			List<JtestError> errors = new ArrayList<JtestError>();

			// not handling FileNotFoundException must be the only reason to flag
			List<IXTypeBinding> exceptionList = exceptions(methInv);
			// Comparison is by exact qualified name, so a method declaring only IOException or
			// another supertype is not reported.
			for (IXTypeBinding exception : exceptionList) {
				if ("java.io.FileNotFoundException".equals(exception.getQualifiedName())) {

					// enclosing try statement
					IXASTNode tryBlock = methInv.getEnclosingNode(IXASTNode.TRY_STATEMENT);

					// Any enclosing try statement suppresses the report, without looking at its
					// catch clauses.
					if (null == tryBlock) {

						IXSimpleName methName = methInv.getName();
						IXExpression caller = methInv.getExpression();
						// Message text is the call without arguments: reader.open(path) gives
						// "reader.open", and a bare open(path) gives "open".
						String errString = "";
						if (null == caller) {
							errString = methName.toString();
						} else {
							errString = caller + "." + methName;
						}
						errors.add(new JtestError(_rule.getPosition(methInv), _rule.getErrorMessage(1, errString)));

					}
					// else OK
				}
			}

			if (errors.isEmpty()) {
				return ICheckerType.FALSE;
			}
			node.setAttribute("ERRORS", errors);
			return ICheckerType.TRUE;
		} // check(..)

		/**
		 * An unresolved method binding gives an empty list, so calls that cannot be resolved are
		 * never reported.
		 */
		List<IXTypeBinding> exceptions(IXMethodInvocation invocation) {
			IXMethodBinding methodBinding = invocation.resolveMethodBinding();
			if (XASTNodeUtil.isNullBinding(methodBinding))
				return Collections.emptyList();

			return Arrays.asList(methodBinding.getExceptionTypes());
		}

	} // class

	/**
	 * Main constructor.
	 * 
	 * @param ruleTemplate
	 *                rule template
	 */
	public SNFD(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * Builds the rule.
	 * 
	 * @param head_node
	 *                A node in which all the checking will be done.
	 */
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(ConsoleWriteChecker.newInstance(this));
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	} // build(..)

	/**
	 * @return Head node type for the rule
	 */
	@Override
	protected int[] getHeadNodeTypes() {
		// Only method invocations reach the checker, which keeps the cast in check valid.
		return new int[] { IXASTNode.METHOD_INVOCATION }; // method invocation
	} // getHeadNodeTypes()

} // class
