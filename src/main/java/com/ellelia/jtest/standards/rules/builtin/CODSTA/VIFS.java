/*
 * Flags for statements whose number of initializers or updaters exceeds a configured limit. build
 * parses NUM_EXPRS into _numExprs and then installs ForChecker and ForError, which both read that
 * limit. ForChecker counts the expressions and, on failure, stores a list of INITIALIZERS and/or
 * UPDATERS markers under the "ERROR" attribute. ForError then emits message 1 for initializers and
 * message 2 for updaters, each with the limit as its argument.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Find for statements with too many initializers or updaters.
 */
public final class VIFS extends AbstractParameterizedRule {

	//~ Methods ..............................................................................................

	/** {@inheritDoc} */
	@Override
	protected void build(Node head_node) {
		// The limit is read once per build, before the checker that compares against it is
		// installed.
		_numExprs = UInteger.parseInt(getStringStoreValue(NUM_EXPRS));
		head_node.setNodeChecker(new ForChecker());
		head_node.setErrorDisplay(new ForError());
	}

	/** {@inheritDoc} */
	@Override
	protected int[] getHeadNodeTypes() {
		return FOR_STMTS;
	}

	//~ Inner Classes ........................................................................................

	/**
	 * Checks the number of initializers and updaters of for statements.
	 *
	 */
	private final class ForChecker implements IJavaNodeChecker {

		//~ Methods ..............................................................................................

		/** {@inheritDoc} */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXForStatement forStmt = (IXForStatement) javanode;

			int numInits = 0;
			List<String> errors = new ArrayList<String>();
			List<IXExpression> init = forStmt.initializers();
			List<IXExpression> updates = forStmt.updaters();

			// A single initializer may be one declaration holding several variables. "for (int i =
			// 0, j = 1, k = 2, m = 3; ...)" is one initializer with four fragments, so numInits is
			// 4. Several initializers, such as "i = 0, j = 1", are counted directly, and an empty
			// list counts 0.
			int size = init.size();
			if (size == 1) {
				for (Iterator<IXExpression> iter = init.iterator(); iter.hasNext();) {
					IXExpression arg = iter.next();
					Collection<IXASTNode> nodes = getNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT }, null, arg);
					// The above method gets all VariableDeclarationFragment nodes on RHS

					numInits += nodes.size();
				}
			}
			else {
				numInits = size;
			}

			// it is valid for updates not to have anything.
			if (updates == null) {
				return ICheckerType.FALSE;
			}

			// The comparison is strict: with a limit of 3, three expressions pass and four fail.
			// Both markers can be added for the same statement.
			if (numInits > _numExprs) {
				errors.add(INITIALIZERS);
			}
			if (updates.size() > _numExprs) {
				errors.add(UPDATERS);
			}
			// if either didn't pass, we have a few problems
			// if no problems, then return FALSE
			if (errors.size() != 0) {
				node.setAttribute("ERROR", errors);
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
		}
	}

	private final class ForError implements IJavaErrorDisplay {

		//~ Methods ..............................................................................................

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			List<JtestError> errors = new ArrayList<JtestError>();
			// ForChecker sets this attribute only when it returns TRUE, and only with at least one
			// marker in it. Both errors are placed at the position of the first node passed in.
			List<String> errorNames = (List<String>) node.getAttribute("ERROR");

			JtestError err;
			if (errorNames.contains(INITIALIZERS)) {
				err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(1, String.valueOf(_numExprs)));
				errors.add(err);
			}

			if (errorNames.contains(UPDATERS)) {
				err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(2, String.valueOf(_numExprs)));
				errors.add(err);
			}
			return toJtestErrorArray(errors);
		}
	}

	//~ Instance fields ......................................................................................

	/** Max initializers and updaters allowed. */
	private int _numExprs = 0;

	//~ Constructors .........................................................................................

	/**
	 * Creates a new VIFS object.
	 *
	 * @param ruleTemplate
	 */
	public VIFS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	private final static int[] FOR_STMTS = new int[] { IXASTNode.FOR_STATEMENT };

	/**
	 * Marker strings placed in the "ERROR" list by ForChecker and compared by ForError.
	 */
	private static final String INITIALIZERS = "INITIALIZERS";

	private static final String UPDATERS = "UPDATERS";

	/**
	 * Settings key whose stored text build parses into the limit.
	 */
	public static final String NUM_EXPRS = "NUM_EXPRS";

	/** Default maximum number of initializers and updaters for for statements. */
	public static final String MAX_EXPRS = "3";
}
