/*
 * Reports array initializers that lie outside annotations and lets empty ones pass while the
 * ALLOW_EMPTY option is on. build attaches the checker and error display to the head node and
 * reads the option into _bAllowEmptyObject, which the checker then reads on each call.
 * getHeadNodeTypes limits the checked nodes to array initializers. The error display builds one
 * error at the position of the first node it is given.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Rule 'Avoid Array Initializers'.
 */

public class AAI extends AbstractParameterizedRule {
	/**
	 * Flags an array initializer unless it lies inside a node of kind NORMAL_ANNOTATION or
	 * SINGLE_MEMBER_ANNOTATION, or it is empty while empty initializers are allowed.
	 */
	private final class InitChecker implements IJavaNodeChecker {
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			IXArrayInitializer init = (IXArrayInitializer) javanode;
			// An initializer with an enclosing normal or single-member annotation node, as in
			// @A({1, 2}), is exempt before its size is even looked at, so the empty-initializer
			// option plays no part there.
			IXASTNode parent = init.getEnclosingNode(new int[] {IXASTNode.NORMAL_ANNOTATION, IXASTNode.SINGLE_MEMBER_ANNOTATION});
			if (parent != null) { return ICheckerType.FALSE;}
			else if (init.expressions().size() == 0 && _bAllowEmptyObject) {return ICheckerType.FALSE;} 
			else {return ICheckerType.TRUE;}
		}
	}

	private final class InitError implements IJavaErrorDisplay {
		public List<IJtestError> getErrors(final List<IXASTNode> nodes, final Node<IXASTNode, IXCompilationUnit> node) {
			// Uses message number 1 of the rule and only the first node in the list, so one error
			// is reported per call.
			JtestError err = new JtestError(getPosition(nodes.get(0)), getErrorMessage(1));
			return toJtestErrorArray(err);
		}
	}

	/**
	 * Held in one shared static array and returned as is by getHeadNodeTypes.
	 */
	private static final int[] ARRAY_INITS = new int[] {IXASTNode.ARRAY_INITIALIZER};

	public static final String ALLOW_EMPTY = "ALLOW_EMPTY";
	public static final boolean ALLOW_EMPTY_DEFAULT = true;

	/**
	 * Starts true and is overwritten from the stored ALLOW_EMPTY value whenever build runs, so
	 * build must run before the checker reads it.
	 */
	private boolean _bAllowEmptyObject = true;

	public AAI(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {
		head_node.setNodeChecker(new InitChecker());
		head_node.setErrorDisplay(new InitError());
		_bAllowEmptyObject = getBooleanStoreValue(ALLOW_EMPTY);
	}

	@Override 
	protected int[] getHeadNodeTypes() {
		return ARRAY_INITS;
	}
}
