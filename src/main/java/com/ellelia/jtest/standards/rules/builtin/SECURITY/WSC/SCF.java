/*
 * Checks each type declaration's non-private one-argument set* methods and no-argument non-void
 * get* methods. It looks for a SecurityManager check* call and for the statement that touches a
 * field of the type. For a setter, that statement is an assignment of the parameter to a field;
 * for a getter, it is a return of a field. The check call may be direct, or reached through called
 * methods down to the configured depth. TypeError builds one SetterChecker and one GetterChecker
 * per method. After each accept, it reads their stored results and reports an assignment placed
 * before the check, and optionally a guarded method that is not final.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SCF extends LicensedJavaParameterizedRule implements IJtestLogger {

	private static final String PARAM_LEVEL = "PARAM_LEVEL";  //$NON-NLS-1$
	private static final String CHECK_NON_FINAL_METHOD = "CHECK_NON_FINAL_METHOD";  //$NON-NLS-1$
	private static final String FINAL_CLASS = "FINAL_CLASS";  //$NON-NLS-1$
	/**
	 * Maximum call depth searched for a security check, read from PARAM_LEVEL in build.
	 */
	private int _level = 0;
	/**
	 * When false, the not-final-method error (message 3) is never produced.
	 */
	private boolean _bCheckNonFinalMethod = false;
	/**
	 * When true, the not-final-method error is limited to methods of non-final classes.
	 */
	private boolean _bCheckNonFinalClassOnly = false;

	public SCF(JtestRuleTemplate rt) { super(rt); }

	@Override
	protected void build(Node head_node) {
		// These fields are read only inside TypeError, so build must run before errors are
		// collected.
		_level = getIntStoreValue(PARAM_LEVEL);
		_bCheckNonFinalClassOnly = getBooleanStoreValue(FINAL_CLASS);
		_bCheckNonFinalMethod = getBooleanStoreValue(CHECK_NON_FINAL_METHOD);
		head_node.setErrorDisplay(new TypeError());
	}

	/** Type declaration nodes. */
	@Override
	protected int[] getHeadNodeTypes() { return new int[]{IXASTNode.TYPE_DECLARATION}; }

	private final class TypeError implements IJavaErrorDisplay, IJtestLogger {

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			final List<JtestError> errors = new ArrayList<JtestError>();
			final IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration)node.getCurrentJavaNode();
			final IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
			final boolean isFinalClass = XModifierUtil.isFinal(xTypeBinding.getModifiers());
			if (isNullBinding(xTypeBinding)) {
				return Collections.emptyList();
			}
			// The same field set is shared by both checkers and serves to decide whether an
			// assignment target or returned name is a field of this type.
			final Set<IXVariableBinding> fields = TypeUtil.getFields(xTypeDeclaration);
			for (final IXMethodDeclaration xMethodDeclaration : xTypeDeclaration.getMethods()) {
				final IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
				if (isNullBinding(xMethodBinding)) {
					continue;
				}
				// New checker instances are created for each method because accept stores its
				// results in instance fields that the following lines read.
				final AcceptableStatement[] acceptableStatements = { new SetterChecker(fields), new GetterChecker(fields) };
				for (final AcceptableStatement acceptableStatement : acceptableStatements) {
					// The search starts at depth 0; with _level 0 only calls written directly in
					// this method are examined.
					if (acceptableStatement.accept(xMethodDeclaration, 0, _level)) {
						if (acceptableStatement.hasSecurityCheck() != null) {
							if (acceptableStatement.hasSecurityCheck() && !XModifierUtil.isPrivate(xMethodBinding.getModifiers())) {//public protected default
								// For example, with both options true, a final class never gets
								// message 3, and a non-final class gets it only for its non-final,
								// non-private guarded accessors.
								if (_bCheckNonFinalMethod && (!_bCheckNonFinalClassOnly || !isFinalClass)
										&& !XModifierUtil.isFinal(xMethodBinding.getModifiers())) {
									final String sErrorMessage = getErrorMessage(3, xMethodDeclaration.getName().getIdentifier());
									errors.add(new JtestError(getPosition(xMethodDeclaration.getName()), sErrorMessage));
								}
							}
						}
						final Boolean order = acceptableStatement.getAcceptableOrder();
						// A null order means no comparison was made, so only an explicit false
						// reports an error.
						if (order != null && !order) {
							switch (acceptableStatement.getStatementType()) {
							case GETTER_CHECKER:
								final String sErrorMessage1 = getErrorMessage(2, xMethodDeclaration.getName().getIdentifier());
								errors.add(new JtestError(getPosition(xMethodDeclaration.getName()), sErrorMessage1));
								break;
							case SETTER_CHECKER:
								final String sErrorMessage2 = getErrorMessage(1, xMethodDeclaration.getName().getIdentifier());
								errors.add(new JtestError(getPosition(xMethodDeclaration.getName()), sErrorMessage2));
								break;
							default:
								error("Unsupported statement type");
								break;
							}
							// After an ordering error, the remaining checker is skipped for this
							// method.
							break;
						}
					}
				}
			}
			return toJtestErrorArray(errors);
		}
	}

	private enum StatementType {
		GETTER_CHECKER,
		SETTER_CHECKER
	}

	private static abstract class AcceptableStatement {
		private static final String SECURITY_MANAGER_CLASS = "java.lang.SecurityManager";  //$NON-NLS-1$
		private static final String CHECK_METHOD_PREFIX = "check";  //$NON-NLS-1$
		/**
		 * Tri-state results of the last accept call, read back through the getters below.
		 */
		private Boolean _hasSecurityCheck = null;
		private Boolean _isAcceptableOrder = null;
		protected final StatementType _statementType;

		protected AcceptableStatement(StatementType statementType) {
			this._statementType = statementType;
		}

		StatementType getStatementType() {
			return _statementType;
		}

		abstract protected int getInternalStateNode();

		final boolean accept(IXMethodDeclaration ixMethodDeclaration, int level, int maxLevel) throws ParseException, BigFileException {
			if (!acceptMethod(ixMethodDeclaration)) {
				return false;
			}
			// All nodes of the subclass's kind are collected, but only the first one that
			// acceptInternalState approves is used.
			final List<IXMethodInvocation> internalStateNodes = ixMethodDeclaration.findNodes(new int[]{getInternalStateNode()});
			IXASTNode internalStateNode = null;
			_hasSecurityCheck = Boolean.FALSE;
			// The returned node is an invocation in this method, even when the check itself lies
			// in a callee, so its position can be compared with positions in this method.
			final IXASTNode securityManagerNode = getSecurityCheck(ixMethodDeclaration, level, maxLevel);
			if (securityManagerNode != null) {
				_hasSecurityCheck = Boolean.TRUE;
			}
			for (final Iterator<IXMethodInvocation> it = internalStateNodes.iterator(); it.hasNext();) {
				final IXASTNode isn = it.next();
				if (internalStateNode == null) {
					if (isn.getNodeType() == getInternalStateNode()) {
						if (acceptInternalState(ixMethodDeclaration, isn)) {
							internalStateNode = isn;
						}
					}
				}

				if (securityManagerNode != null && internalStateNode != null) {
					if (_statementType != StatementType.GETTER_CHECKER) {
						// For example, a check at offset 120 and an assignment at offset 200 give
						// true; an assignment before the check gives false and leads to message 1.
						_isAcceptableOrder = Boolean.valueOf(internalStateNode.getStartPosition() > securityManagerNode.getStartPosition());
						// The comparison is made once, with the first approved node, and the loop
						// then stops.
						break;
					}
				}
			}
			if (_hasSecurityCheck == null && _isAcceptableOrder == null) {
				return false;
			}
			return true;
		}

		final Boolean getAcceptableOrder() {
			return _isAcceptableOrder;
		}

		final Boolean hasSecurityCheck() {
			return _hasSecurityCheck;
		}

		/**
		 * Reduces an expression to the simple name it refers to, or null if it is not a name, a
		 * field access or a cast of one.
		 */
		static IXSimpleName getVariable(IXExpression xExpression) {
			if (xExpression == null) {
				return null;
			}
			if (xExpression.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
				return null;
			}
			// Parentheses are stripped first, so (value) and value are treated alike.
			xExpression = xExpression.getRidOfParenthesizedExpression();
			if (xExpression != null) {
				// simple name
				if (xExpression.getNodeType() == IXASTNode.SIMPLE_NAME) {
					return (IXSimpleName)xExpression;
				}
				// qualified name
				if (xExpression.getNodeType() == IXASTNode.QUALIFIED_NAME) {
					final IXQualifiedName qn = (IXQualifiedName)xExpression;
					// For a qualified name such as a.b, only the last segment b is returned.
					return qn.getName();
				}
				// field access
				if (xExpression.getNodeType() == IXASTNode.FIELD_ACCESS) {
					final IXFieldAccess fieldAccess = (IXFieldAccess)xExpression;
					return fieldAccess.getName();
				}
				// cast expression
				if (xExpression.getNodeType() == IXASTNode.CAST_EXPRESSION) {
					final IXCastExpression castExp = (IXCastExpression)xExpression;
					// For a cast, the inner expression is unwrapped, so in this.x = (String) value
					// the right-hand side resolves to value.
					return getVariable(castExp.getExpression());
				}
			}
			return null;
		}

		private static IXASTNode getSecurityCheck(IXMethodDeclaration ixMethodDeclaration, int iLevel,
												  int iMaxLevel) throws ParseException, BigFileException {
			// A null declaration, for example a callee with no available source declaration, or a
			// depth beyond the limit ends the search with no result.
			if (ixMethodDeclaration == null || iLevel > iMaxLevel) {
				return null;
			}
			// method invocation nodes
			final List<IXMethodInvocation> ixMethodInvocations = ixMethodDeclaration.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
			for (final IXMethodInvocation ixMethodInvocation : ixMethodInvocations) {
				final IXMethodBinding ixMethodBinding = ixMethodInvocation.resolveMethodBinding();
				if (isNullBinding(ixMethodBinding)) {
					continue;
				}
				final IXExpression expression = ixMethodInvocation.getExpression();
				if (expression != null) {
					IXTypeBinding expressionTypeBinding = expression.resolveTypeBinding();
					if (!isNullBinding(expressionTypeBinding)) {
						// The declaration binding is used so the qualified name is compared
						// against the class itself rather than its resolved form.
						expressionTypeBinding = expressionTypeBinding.getTypeDeclarationBinding();
						if (SECURITY_MANAGER_CLASS.equals(expressionTypeBinding.getQualifiedName())) {
							// Any method whose name starts with check, called on an expression
							// typed as SecurityManager, counts as a security check.
							if (ixMethodBinding.getName().startsWith(CHECK_METHOD_PREFIX)) {
								return ixMethodInvocation;
							}
						}
					}
				}
				if (iLevel < iMaxLevel) {
					// The callee's body is searched one level deeper. On success, the call in this
					// method is returned, so the outer position is the one compared.
					if (getSecurityCheck(ixMethodBinding.getMethodDeclaration(), iLevel + 1, iMaxLevel) != null) {
						return ixMethodInvocation;
					}
				}
			}
			return null;
		}

		abstract protected boolean acceptMethod(IXMethodDeclaration ixMethodDeclaration);

		abstract protected boolean acceptInternalState(IXMethodDeclaration ixMethodDeclaration, IXASTNode node);
	}

	private static class SetterChecker extends AcceptableStatement {
		private final Set<IXVariableBinding> _fields;

		SetterChecker(Set<IXVariableBinding> fields) {
			super(StatementType.SETTER_CHECKER);
			this._fields = fields;
		}

		@Override
		public boolean acceptMethod(IXMethodDeclaration ixMethodDeclaration) {
			// Only non-constructor methods named set*, with exactly one parameter and not private,
			// are setters here.
			if (!ixMethodDeclaration.isConstructor() && ixMethodDeclaration.getName().getIdentifier().startsWith("set") && ixMethodDeclaration.parameters().size() == 1) {
				if (!XModifierUtil.isPrivate(ixMethodDeclaration.resolveBinding().getModifiers())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean acceptInternalState(IXMethodDeclaration ixMethodDeclaration, IXASTNode node) {
			if (node.getNodeType() != getInternalStateNode()) {
				return false;
			}
			final List<IXSingleVariableDeclaration> params = ixMethodDeclaration.parameters();
			if (params.size() != 1) {
				return false;
			}
			final IXSingleVariableDeclaration param = params.get(0);
			final IXAssignment assign = (IXAssignment)node;
			// The right-hand side must resolve to the single parameter itself. For example,
			// this.name = name is accepted, while this.name = name.trim() gives no name and is
			// rejected.
			final IXSimpleName paramVar = getVariable(assign.getRightHandSide());
			if (paramVar == null || !param.resolveBinding().equals(paramVar.resolveBinding())) {
				return false;
			}
			final IXSimpleName field = getVariable(assign.getLeftHandSide());
			// The left-hand side must be a field of the checked type, compared by binding, so
			// assigning the parameter to a local variable does not count.
			if (field == null || !_fields.contains(field.resolveBinding())) {
				return false;
			}
			return true;
		}

		/** Assignment nodes. */
		@Override
		protected final int getInternalStateNode() {
			// This value must match the node kind cast to in acceptInternalState, or the cast
			// there would fail.
			return 7;
		}
	}

	private static class GetterChecker extends AcceptableStatement {
		private final Set _fields;

		GetterChecker(Set fields) {
			super(StatementType.GETTER_CHECKER);
			this._fields = fields;
		}

		@Override
		public boolean acceptMethod(IXMethodDeclaration ixMethodDeclaration) {
			// Getters are non-constructor, non-private get* methods with no parameters and a
			// resolvable non-void return type.
			if (!ixMethodDeclaration.isConstructor() && ixMethodDeclaration.getName().getIdentifier().startsWith("get") && ixMethodDeclaration.parameters().size() == 0) {
				final IXMethodBinding mb = ixMethodDeclaration.resolveBinding();
				if (!XModifierUtil.isPrivate(ixMethodDeclaration.resolveBinding().getModifiers())) {
					if (!isNullBinding(mb)) {
						final IXTypeBinding returnType = mb.getReturnType();
						if (!isNullBinding(returnType) && !returnType.isVoidType()) {
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean acceptInternalState(IXMethodDeclaration ixMethodDeclaration, IXASTNode node) {
			if (node.getNodeType() != getInternalStateNode()) {
				return false;
			}
			final IXReturnStatement returnStmt = (IXReturnStatement)node;
			// Only a returned field name, possibly in parentheses or a cast, counts; return
			// field.clone() does not.
			final IXSimpleName var = AcceptableStatement.getVariable(returnStmt.getExpression());
			if (var == null || !_fields.contains(var.resolveBinding())) {
				return false;
			}
			return true;
		}

		/** Return statement nodes. */
		@Override
		protected final int getInternalStateNode() {
			// Must match the node kind cast to in acceptInternalState.
			return 41;
		}
	}

}
