package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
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
import java.util.Arrays;
import java.util.List;

@Deprecated
public class BCTR extends JavaRule {

	private final static int[] FINALLY_STMTS = new int[] {-126};
	private final static int METH_NUM = 2;
	private final static int CONST_NUM = 3;

	public BCTR(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setNodeChecker(new BrokenFinallyChecker());

		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		return FINALLY_STMTS;
	}

	private final class BrokenFinallyChecker implements IJavaNodeChecker {

		/**
		 * Flags statements in a finally body that may leave it abruptly, with one error per
		 * finding. Break, continue, return and throw use message 1 with the keyword. Method calls
		 * use METH_NUM and constructor calls use CONST_NUM.
		 */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXFinallyBlock finalBlock = (IXFinallyBlock)javanode;
			// sp and ep span the whole finally block. Nested loops are judged by their start
			// position and enclosing try statements by their end position against these values.
			int sp = finalBlock.getStartPosition();
			int ep = finalBlock.getEndPosition();
			IXBlock block = finalBlock.getBody();
			List<JtestError> errors = new ArrayList<JtestError>();

			// break, continue, return, throw, method invocation, instance creation, super method invocation
			List<? extends IXASTNode> interruptStmts = block.findNodes(new int[] { IXASTNode.BREAK_STATEMENT,
					IXASTNode.CONTINUE_STATEMENT, IXASTNode.RETURN_STATEMENT, IXASTNode.THROW_STATEMENT,
					IXASTNode.METHOD_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION,
					IXASTNode.SUPER_METHOD_INVOCATION});

			int size = interruptStmts.size();
			for (int i = 0; i < size; i++) {
				IXASTNode xastnode = interruptStmts.get(i);
				String strRep = null; // only for constant strings
				int nodeType = xastnode.getNodeType();
				if (nodeType == IXASTNode.BREAK_STATEMENT || nodeType == IXASTNode.CONTINUE_STATEMENT) {
					// A break or continue with none of these enclosing node kinds stops the whole
					// check with an exception instead of being skipped.
					IXASTNode enclLoop = xastnode.getEnclosingNode(nodeType == IXASTNode.BREAK_STATEMENT
							? new int[] { IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT,
									IXASTNode.ENHANCED_FOR_STATEMENT,
									IXASTNode.SWITCH_STATEMENT } : new int[] { IXASTNode.FOR_STATEMENT,
									IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT,
									IXASTNode.ENHANCED_FOR_STATEMENT });
					if (enclLoop == null) {
						throw new IllegalStateException("Could not find enclosing note"); //$NON-NLS-1$
					} 

					// if the enclosing loop starts after finally statement, then this loop is in the
					// finally block
					if (enclLoop.getStartPosition() > sp) {
						continue;
					}
					// the loop encloses the finally block, so this statement jumps out of it
					if (nodeType == IXASTNode.BREAK_STATEMENT) {
						strRep = "break"; //$NON-NLS-1$
					} else{
						strRep = "continue"; //$NON-NLS-1$
					}
				}
				else if (nodeType == IXASTNode.RETURN_STATEMENT) {
					// A return is always reported, wherever it sits in the body.
					strRep = "return"; //$NON-NLS-1$
				} 
				else if (nodeType == IXASTNode.THROW_STATEMENT) {
					strRep = "throw"; //$NON-NLS-1$
					IXExpression thrownExcept = ((IXThrowStatement)xastnode).getExpression();
					IXTypeBinding thrownType = thrownExcept.resolveTypeBinding();
					// skip throws whose type cannot be resolved
					if (isNullBinding(thrownType)) {
						continue;
					}
					
					// just make a type single item list since isCaughtInFinallyBlock requires list of types
					List<IXTypeBinding> excepts = new ArrayList<IXTypeBinding>();
					excepts.add(thrownType);
					// Counts as handled when a try statement inside the finally block has a
					// matching catch clause. A throw with no such catch falls through and is
					// reported.
					if (isCaughtInFinallyBlock(excepts, xastnode, ep)) {
						continue;
					}
				}
				else {
					int errNum = METH_NUM;
					IXMethodBinding mbind = null;
					// xastnode should only be one of the last three items
					if (nodeType == IXASTNode.METHOD_INVOCATION) {
						mbind = ((IXMethodInvocation) xastnode).resolveMethodBinding();
						errNum = METH_NUM;
					}
					else if (nodeType == IXASTNode.SUPER_METHOD_INVOCATION) {
						mbind = ((IXSuperMethodInvocation) xastnode).resolveMethodBinding();
						errNum = METH_NUM;
					}
					else if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION){
						mbind = ((IXClassInstanceCreation) xastnode).resolveConstructorBinding();
						errNum = CONST_NUM;
					}
					// Calls that cannot be resolved, or that declare no exceptions, are never
					// reported.
					if (isNullBinding(mbind)) {
						continue;
					}
					List<IXTypeBinding> errs = Arrays.asList(mbind.getExceptionTypes());
					if (errs == null || errs.size() == 0) {
						continue;
					}
					
					if (isCaughtInFinallyBlock(errs, xastnode, ep)) {
						continue;
					}
					JtestError err = new JtestError(getPosition(xastnode), getErrorMessage(errNum));
					errors.add(err);
				}

				if (strRep != null) {
					JtestError err = new JtestError(getPosition(xastnode),
							getErrorMessage(1, strRep));
					errors.add(err);
				}
			}

			// Report to user any errors
			if (errors.size() == 0) {
				return ICheckerType.FALSE;
			}

			node.setAttribute("ERRORS", errors); //$NON-NLS-1$
			return ICheckerType.TRUE;
		}

		private boolean isCaughtInFinallyBlock(List<IXTypeBinding> excepts, IXASTNode throwingStmt, int ep) {	
			List<IXTryStatement> enclTrys = throwingStmt.getEnclosingNodes(new int[] { IXASTNode.TRY_STATEMENT });
			List<IXTryStatement> innerTrys = triesInFinallyBlock(enclTrys, ep);
			int size = excepts.size();
			for (int i = 0; i < size; i++) {
				IXTypeBinding thrownType = excepts.get(i);
				IXCatchClause rightCatch = findCatchForThrownType(innerTrys, thrownType);
				// every exception needs a matching catch clause inside the finally block
				if (rightCatch == null) {
					return false;
				}
			}
			return true;
		}
	}

	private static List<IXTryStatement> triesInFinallyBlock(List<IXTryStatement> enclTrys, int ep) {
		List<IXTryStatement> inner = new ArrayList<IXTryStatement>();
		for (IXTryStatement tryStat : enclTrys) {
			if (tryStat.getEndPosition() < ep) {
				inner.add(tryStat);
			}
		}
		return inner;
	}
	
	/**
	 * Returns a catch clause whose declared type appears in the thrown type's hierarchy list, or
	 * null when none does. If several match across all enclosing try statements, the last one
	 * visited wins. Catch types that cannot be resolved are ignored.
	 */
	private static IXCatchClause findCatchForThrownType(List<IXTryStatement> enclTrys, IXTypeBinding thrownType) {
		IXCatchClause rightCatch = null;

		List<IXTypeBinding> hier = thrownType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

		for (int j = 0; j < enclTrys.size(); j++) {
			IXTryStatement tryStat = enclTrys.get(j);
			@SuppressWarnings("unchecked")
			List<IXCatchClause> catchCls = tryStat.catchClauses();

			for (int k = 0; k < catchCls.size(); k++) {
				IXCatchClause currCatch = catchCls.get(k);
				IXSingleVariableDeclaration except = currCatch.getException();
				IXTypeBinding tbind = except.getType().resolveBinding();
				if (isNullBinding(tbind)) {
					continue;
				}

				// the caught type is in the thrown type's hierarchy;
				// the last such catch clause found is kept
				if (thrownType.isHierarchyContain(hier, tbind.getQualifiedName())) {
					rightCatch = currCatch;
				}
			}
		}
		return rightCatch;
	}
}
