package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * Checks for exit() or halt() calls.
 * <p>
 * <b>These rules are covered:</b>
 * </p>
 * <ul>
 * <li>EXIT - Invocation of System.exit(i)
 * <li>EXIT - Invocation of Runtime.getRuntime().exit(i)
 * <li>EXIT - Invocation of Runtime.getRuntime().halt(i)
 * </ul>
 */
public final class EXIT extends AbstractParameterizedRule {

	public EXIT(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {
		head_node.setNodeChecker(new ExitHoldChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
		// These options overwrite the field defaults below on every build.
		_bIgnoreMain = getBooleanStoreValue(IGNORE_IN_MAIN);
		_bIgnoreIfComment = getBooleanStoreValue(IGNORE_IF_COMMENT);
		_bIgnoreIfCommentAbove = getBooleanStoreValue(IGNORE_IF_COMMENT_ABOVE);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return _HEAD_NODES;
	}

	/** method invocations */
	private static final int[] _HEAD_NODES = { IXASTNode.METHOD_INVOCATION };

	private static final String _METHOD_NAME_EXIT = "exit";

	private static final String _METHOD_NAME_HALT = "halt";

	/**
	 * Taken from the class literal, this stays equal to the qualified name "java.lang.Runtime".
	 */
	private static final String _JAVA_LANG_RUNTIME = Runtime.class.getName();

	/** option to suppress violation if exit or halt is in main() method */
	private boolean _bIgnoreMain = true;

	/**
	 * Option to suppress violation if the call to exit or halt has comment in
	 * same line
	 */
	private boolean _bIgnoreIfComment = false;

	/**
	 * Option to suppress violation if the call to exit or halt has comment in
	 * the line above
	 */
	private boolean _bIgnoreIfCommentAbove = false;

	public static final String IGNORE_IN_MAIN = "IGNORE_IN_MAIN";
	public static final String IGNORE_IF_COMMENT = "IGNORE_IF_COMMENT";
	public static final String IGNORE_IF_COMMENT_ABOVE = "IGNORE_IF_COMMENT_ABOVE";

	private final class ExitHoldChecker implements IJavaNodeChecker {

		public CheckType.CType check(final Node node, final IXASTNode javaNode) {

			IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;

			IXMethodBinding ixMethodBinding = xMethodInvocation
					.resolveMethodBinding();
			// Calls that cannot be resolved are never reported.
			if (isNullBinding(ixMethodBinding)) {
				return ICheckerType.FALSE;
			}
			
			String sName = ixMethodBinding.getName();
			boolean bExitCall = _METHOD_NAME_EXIT.equals(sName);
			boolean bHaltCall = _METHOD_NAME_HALT.equals(sName);
			if (!bExitCall && !bHaltCall) {
				return ICheckerType.FALSE;
			}

			// This checks the class that declares the method, so a method named exit or halt on
			// any other class is ignored.
			IXTypeBinding xtBind = ixMethodBinding.getDeclaringClass();
			if (isNullBinding(xtBind)) {
				return ICheckerType.FALSE;
			}

			boolean bIsSystem = IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(xtBind.getQualifiedName());
			boolean bIsRuntime = _JAVA_LANG_RUNTIME.equals(xtBind.getQualifiedName());
			if (!bIsRuntime && !bIsSystem) {
				return ICheckerType.FALSE;
			}

			// The case becomes the message number: 1 for System.exit, 2 for Runtime.exit and 3 for
			// Runtime.halt. Only System with halt leaves it at 0.
			int iCase = 0;
			if (bIsSystem && bExitCall) {
				iCase = 1;
			} else if (bIsRuntime && bExitCall) {
				iCase = 2;
			} else if (bIsRuntime && bHaltCall) {
				iCase = 3;
			}

			if (iCase == 0) {
				return ICheckerType.FALSE;
			}

			// option to suppress violation if the call is in main
			if (_bIgnoreMain
					&& isMainMethod(xMethodInvocation.getEnclosingMethod())) {
				return ICheckerType.FALSE;
			}

			// option to suppress violation if a comment is in the same line
			if (_bIgnoreIfComment && isCommentInTheSameLine(xMethodInvocation)) {
				return ICheckerType.FALSE;
			}

			// option to suppress violation if a comment is in the line above
			if (_bIgnoreIfCommentAbove
					&& isCommentInLineAbove(xMethodInvocation)) {
				return ICheckerType.FALSE;
			}

			// The error is built here, where the case number is known, and handed over through the
			// node attribute "ERROR".
			JtestError error = new JtestError(getPosition(xMethodInvocation),
					getErrorMessage(iCase));
			node.setAttribute("ERROR", error); //NOI18N
			return ICheckerType.TRUE;
		}

		/**
		 * returns true if enclosing method is "public static void main(" method
		 */
		private boolean isMainMethod(final IXMethodDeclaration enclosingMethod) {
			// A call outside any method, such as in a field initializer, has no enclosing method
			// and is never treated as being in main.
			if (enclosingMethod == null) {
				return false;
			}
			IXMethodBinding mb = enclosingMethod.resolveBinding();
			if (isNullBinding(mb)) {
				return false;
			}
			return RulesUtil.isMain(mb);
		}

		/**
		 * returns true if in the same line as method call is a comment
		 */
		private boolean isCommentInTheSameLine(IXMethodInvocation xMethodInvocation) {
			// Only the first comment after the call is checked. It must start on the call's last
			// line: for a call ending on line 10, a comment starting on line 10 suppresses the
			// violation and one starting on line 11 does not.
			IXASTNode nextCommentNode = xMethodInvocation
					.getNextNode(IXNodeType.COMMENT);
			if (nextCommentNode == null) {
				return false;
			}

			if (nextCommentNode.getStartLine() == xMethodInvocation
					.getEndLine()) {
				return true;
			}

			return false;
		}

		/**
		 * returns true if in the line above the method call is a comment
		 */
		private boolean isCommentInLineAbove(IXMethodInvocation xMethodInvocation) {
			IXASTNode prevCommentNode = xMethodInvocation
					.getPreviousNode(IXNodeType.COMMENT);
			if (prevCommentNode == null) {
				return false;
			}

			// The nearest preceding comment must end exactly one line before the call starts. A
			// call on line 20 needs a comment ending on line 19, so a blank line between them
			// prevents suppression.
			if (prevCommentNode.getEndLine() == xMethodInvocation.getStartLine() - 1) {
				return true;
			}

			return false;
		}

	}

}
