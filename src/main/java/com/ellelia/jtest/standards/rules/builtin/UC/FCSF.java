/*
 * Flags a finalize method whose body does nothing but call super.finalize() with no arguments. The
 * rule attaches FinalizeChecker and FinalizeError to each method declaration node. The checker
 * filters by name, visibility, parameters, return type and body shape, and the error display
 * reports at the method name with message 1. A leading try statement is flattened first, so a call
 * wrapped in try/catch still counts as the only statement.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class FCSF extends JavaRule {

	/**
	 * Works through cheap rejections before inspecting the body; any failed condition yields
	 * FALSE, so only an exact match answers TRUE.
	 */
	private final static class FinalizeChecker implements IJavaNodeChecker {
		private static final String FINALIZE = "finalize"; //$NON-NLS-1$

		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
			int mods = mdecl.getModifiers();
			String name = mdecl.getName().getIdentifier();
			if (!FINALIZE.equals(name)) {
				return ICheckerType.FALSE;
			}
			if (XModifierUtil.isPackagePrivate(mods) || XModifierUtil.isPrivate(mods)) { // ignore package private and private methods
				return ICheckerType.FALSE;
			}

			List<IXSingleVariableDeclaration> params = mdecl.parameters();
			if (params.size() != 0) {
				return ICheckerType.FALSE;
			}
			// Only a primitive non-void return type is rejected here; a reference return type
			// passes this test.
			IXType retType = mdecl.getReturnType2();
			if (retType.isPrimitiveType() &&
					!IXPrimitiveType.VOID.equals(((IXPrimitiveType) retType).getPrimitiveTypeCode())) {
				return ICheckerType.FALSE;
			}
			IXBlock block = mdecl.getBody();
			if (block == null) {
				return ICheckerType.FALSE;
			}

			// Example: for try { super.finalize(); } catch (Throwable t) {} the flattened list
			// holds one statement and the rule matches; with a logging call in the catch it holds
			// two and does not.
			List<IXStatement> statements = block.statements();
			statements = stripTryCatch(statements);

			// An empty body, or one with any extra statement after flattening, fails here.
			if (statements.size() != 1) {
				return ICheckerType.FALSE;
			}
			IXStatement stmt = statements.get(0);
			if (stmt.getNodeType() != IXASTNode.EXPRESSION_STATEMENT) { // expression statement
				return ICheckerType.FALSE;
			}

			IXExpressionStatement exprStmt = (IXExpressionStatement) stmt;

			IXExpression expr = exprStmt.getExpression();
			if (expr.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION) { // super method invocation
				return ICheckerType.FALSE;
			}

			IXSuperMethodInvocation methInv = (IXSuperMethodInvocation) expr;

			// The super call must itself be finalize with no arguments, so super.finalize(x) or
			// super.other() is not reported.
			if (!FINALIZE.equals(methInv.getName().getIdentifier())) {
				return ICheckerType.FALSE;
			}

			List<IXExpression> args = methInv.arguments();
			if (args.size()!=0) {
				return ICheckerType.FALSE;
			}

			return ICheckerType.TRUE;
		}

		@SuppressWarnings("unchecked")
		private static List<IXStatement> stripTryCatch(List<IXStatement> stmts) {
			List<IXStatement> newStmts = new ArrayList<IXStatement>();
			// An empty body has no first statement to inspect, so the input list is returned as
			// is.
			if (stmts.size() == 0) {
				return stmts;
			}
			IXStatement firstStmt = stmts.get(0);
			if (firstStmt.getNodeType() == IXASTNode.TRY_STATEMENT) { // try statement
				// add try statements
				IXTryStatement tryStat = (IXTryStatement) firstStmt;
				newStmts.addAll(tryStat.getBody().statements());

				// add catch blocks
				List<IXCatchClause> catches = tryStat.catchClauses();
				for (IXCatchClause cc : catches) {
					newStmts.addAll(cc.getBody().statements());
				}

				// add finally blocks
				int size = stmts.size();
				// Starts at 1 because index 0 is the try already expanded. Statements whose node
				// type equals this code are read as IXFinallyBlock and their bodies are inlined;
				// all others are copied as they are.
				for (int i = 1; i < size; i++) {
					IXStatement stmt = stmts.get(i);
					if (stmt.getNodeType() == -126) { // finally block
						newStmts.addAll(((IXFinallyBlock) stmt).getBody().statements());
					} else {
						newStmts.add(stmt);
					}

				}
				return newStmts;
			} else {
				return stmts;
			}

		}
	}

	/**
	 * The rule is only invoked on method declarations.
	 */
	private static final int[] METH_DECLS = {IXASTNode.METHOD_DECLARATION}; // method declarations

	public FCSF(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {

		head_node.setNodeChecker(new FinalizeChecker());
		head_node.setErrorDisplay(new FinalizeError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return METH_DECLS;
	}

	private final class FinalizeError implements IJavaErrorDisplay {

		@Override
		@SuppressWarnings("unchecked")
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {

			final IXMethodDeclaration mdecl = (IXMethodDeclaration) javanodes.get(0);

			// The position comes from the method name, not the whole declaration.
			final JtestError error = new JtestError(getPosition(mdecl.getName()),
					getErrorMessage(1));

			return toJtestErrorArray(error);
		}
	}
}
