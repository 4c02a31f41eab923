/*
 * Checks `this` expressions, super field accesses, super method calls and simple names. It either
 * reports `this` and `super` qualifiers that are not needed, or reports bare uses of instance
 * fields and methods, depending on the stored mode. `build` reads the three stored parameters.
 * `ThisSuperChecker.check` then decides per node and stores the reported node under "ERROR" and
 * the missing qualifier under MISSING on the framework `Node`. `ThisSuperError` turns those
 * attributes into at most one error. `_avoid` is written by `check` and read by `getErrors`, so
 * the display relies on `check` having run first for the same node.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Use and/or avoid this and super references.
 * 
 *       parameter 1: Enforce/Avoid
 *       parameter 2: Check super?
 *       parameter 3: Check this?
 * 
 * In enforce mode, unqualified uses of instance fields and methods are reported.
 * In avoid mode, this and super qualifiers that are not needed are reported.
 * 
 * </pre>
 */
public final class UATS extends AbstractParameterizedRule {
	/**
	 * Index 0 selects avoid mode, because `check` sets `_avoid` only when the stored index equals
	 * 0; any other value means enforce mode.
	 */
	public static final int ENFORCE_OR_AVOID_DEFAULT = 0;
	public static final String ENFORCE_OR_AVOID = "ENFORCE_OR_AVOID";

	public static final String CHECK_SUPER = "CHECK_SUPER";
	public static final String CHECK_THIS = "CHECK_THIS";

	public static final String AVOID = "AVOID";
	public static final String MISSING = "MISSING";

	/**
	 * These defaults are overwritten: `build` replaces the two check flags and the index, and
	 * `check` recomputes `_avoid` on every call before the error display reads it.
	 */
	private boolean _avoid = true;
	private boolean _checkSuper = true;
	private boolean _checkThis = true;
	private int _enforceOrAvoidIndex = ENFORCE_OR_AVOID_DEFAULT;

	/**
	 * Simple names are only judged in enforce mode, and the other three node types only in avoid
	 * mode; any other pairing ends in FALSE.
	 */
	private static final int HEAD_NODES[] =
		{IXASTNode.THIS_EXPRESSION, IXASTNode.SUPER_FIELD_ACCESS, IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.SIMPLE_NAME};

	public UATS(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {
		head_node.setNodeChecker(new ThisSuperChecker());
		head_node.setErrorDisplay(new ThisSuperError());
		// Parameters are read once per build, after the checker and display are attached, and both
		// inner classes read these fields at check time.
		_checkSuper = getBooleanStoreValue(CHECK_SUPER);
		_checkThis = getBooleanStoreValue(CHECK_THIS);
		_enforceOrAvoidIndex = getIntStoreValue(ENFORCE_OR_AVOID);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class ThisSuperError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
			// If `check` returned without setting "ERROR", the result is an empty list; MISSING
			// holds either "this" or "super" and becomes the message argument.
			final IXASTNode errorNode = (IXASTNode)node.getAttribute("ERROR");
			final String missing = (String)node.getAttribute(MISSING);
			final List<JtestError> errors = new ArrayList<JtestError>();
			if (errorNode != null) {
				JtestError error =
					new JtestError(getPosition(errorNode), getErrorMessage(_avoid ? 1 : 2, missing));
				error.addExtraMarkerAttribute(AVOID, String.valueOf(_avoid));
				error.addExtraMarkerAttribute(MISSING, missing);
				errors.add(error);
			}
			return toJtestErrorArray(errors);
		}
	}

	private final class ThisSuperChecker implements IJavaNodeChecker {
		/**
		 * Returns TRUE only after storing the node to report, DONT_CARE for nodes
		 * `isIgnoreableNode` rules out, and FALSE otherwise.
		 */
		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			final int nodeType = javanode.getNodeType();

			// A `this` expression is kept only when its type's qualified name equals the enclosing
			// type declaration's name, so a `this` whose type resolves to another type is never
			// reported.
			if (javanode.getNodeType() == IXASTNode.THIS_EXPRESSION) {
				IXThisExpression this_exp = (IXThisExpression)javanode;
				IXTypeBinding tb = this_exp.resolveTypeBinding();

				IXAbstractTypeDeclaration enclDecl = this_exp.getEnclosingType2();
				IXTypeBinding enclBind = enclDecl.resolveBinding();

				// Unresolved bindings end the check with FALSE rather than a report.
				if (isNullBinding(enclBind))
					return ICheckerType.FALSE;

				// Name of enclosing class.
				String enclName = enclBind.getQualifiedName();

				if (isNullBinding(tb))
					return ICheckerType.FALSE;

				if (!tb.getQualifiedName().equals(enclName))
					return ICheckerType.FALSE;

				if (isNullBinding(tb) && tb.isEnum())
					return ICheckerType.FALSE;
			}

			// Recomputed here so that `ThisSuperError` sees the mode used for this node.
			_avoid = (_enforceOrAvoidIndex == 0);

			if (_avoid) {
				// avoid mode: report this/super qualifiers that are not needed
				if (nodeType != IXASTNode.SIMPLE_NAME) {
					if (isIgnoreableNode(javanode)) {
						return ICheckerType.DONT_CARE;
					}
					else if (nodeType == IXASTNode.THIS_EXPRESSION) {

						// Disabled `this` checks, or a `this` that `isNecessary` keeps, give no
						// report.
						if (!_checkThis || isNecessary((IXThisExpression)javanode)) {
							return ICheckerType.FALSE;
						}
						// A `this` node that gets here does not match the super test below, so it
						// goes straight to the "ERROR" attribute.
						node.setAttribute(MISSING, "this");
					}
					// Super nodes reach this point only when `isIgnoreableNode` found the
					// qualifier removable.
					if (nodeType == IXASTNode.SUPER_FIELD_ACCESS || nodeType == IXASTNode.SUPER_METHOD_INVOCATION) {
						if (!_checkSuper) {
							return ICheckerType.FALSE;
						}
						node.setAttribute(MISSING, "super");
					}
					node.setAttribute("ERROR", javanode);
					return ICheckerType.TRUE;
				}
			}
			else {
				String declClass = null;
				String currClass = null;

				// Enforce mode looks only at bare names, since the other head nodes already carry
				// a qualifier.
				if (javanode.getNodeType() != IXASTNode.SIMPLE_NAME) {
					return ICheckerType.FALSE;
				}
				final IXSimpleName name = (IXSimpleName)javanode;
				IXBinding b = name.resolveBinding();

				if (isNullBinding(b)) {
					return ICheckerType.FALSE;
				}
				if (b.getKind() == IXBinding.VARIABLE) {
					// A name at its own declaration is not a use.
					if (name.isDeclaration()) {
						return ICheckerType.FALSE;
					}
					IXVariableBinding variableBinding = (IXVariableBinding)b;
					IXTypeBinding typeBind = variableBinding.getDeclaringClass();

					if (isNullBinding(typeBind)) {
						return ICheckerType.FALSE;
					}
					// Both class values are simple names, compared as strings in `checkForError`;
					// `currClass` is null when no TYPE_DECLARATION encloses the name.
					declClass = typeBind.getName();
					currClass = getCurrentClass(javanode);
					// Locals and parameters are not fields, and static fields need no instance
					// qualifier, so neither is reported.
					if (!variableBinding.isField()) {
						return ICheckerType.FALSE;
					}
					if (XModifierUtil.isStatic(variableBinding.getModifiers())) {
						return ICheckerType.FALSE;
					}
					// For example, `x` in `this.x` has a FIELD_ACCESS parent, `x` in `super.x` has
					// a SUPER_FIELD_ACCESS parent, and `x` in `a.x` has a QUALIFIED_NAME parent,
					// so all three are skipped; a bare `x` goes on to `checkForError`.
					IXASTNode outterNode = name.getRidOfParenthesizedExpressionParent();
					// names reached through an access expression are not checked
					if (outterNode.getNodeType() == IXASTNode.FIELD_ACCESS
						|| outterNode.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS
						|| outterNode.getNodeType() == IXASTNode.QUALIFIED_NAME) {
						return ICheckerType.FALSE;
					}
					return checkForError(declClass, currClass, name, node);
				}

				if (b.getKind() == IXBinding.METHOD) {
					if (name.isDeclaration()) {
						return ICheckerType.FALSE;
					}
					IXMethodBinding methodBinding = (IXMethodBinding)b;
					IXTypeBinding typeBind = methodBinding.getDeclaringClass();

					if (isNullBinding(typeBind)) {
						return ICheckerType.FALSE;
					}
					declClass = typeBind.getName();
					currClass = getCurrentClass(javanode);

					if (XModifierUtil.isStatic(methodBinding.getModifiers())) {
						return ICheckerType.FALSE;
					}
					// Only bare calls such as `m(1)` are judged; `obj.m()` or `this.m()` has a
					// receiver expression, `super.m()` is already qualified, and a method name in
					// any other position gives FALSE.
					if (name.getParent() instanceof IXMethodInvocation || name.getParent() instanceof IXSuperMethodInvocation) {
						if (name.getParent() instanceof IXSuperMethodInvocation) {
							return ICheckerType.FALSE;
						}
						IXMethodInvocation methodInvocation = (IXMethodInvocation)name.getParent();
						if (methodInvocation.getExpression() != null) {
							return ICheckerType.FALSE;
						}
						return checkForError(declClass, currClass, name, node);
					}
					return ICheckerType.FALSE;
				}
			}
			return ICheckerType.FALSE;
		}

		/**
		 * Reports when the declaring class differs and super checks are on, or matches and this
		 * checks are on. For example, field `count` is declared in `Base` and used bare in `Sub`,
		 * with `_checkSuper` true: the error is stored with MISSING set to "super". A null
		 * `currClass` counts as a different class.
		 */
		private CheckType.CType checkForError(final String declClass, final String currClass, final IXSimpleName name, final Node node) {
			boolean error =
				(_checkSuper && !declClass.equals(currClass) || _checkThis && declClass.equals(currClass));
			if (error) {
				node.setAttribute("ERROR", name);
				if (!declClass.equals(currClass)) {
					node.setAttribute(MISSING, "super");
				}
				else {
					node.setAttribute(MISSING, "this");
				}
				return ICheckerType.TRUE;
			}
			else {
				return ICheckerType.FALSE;
			}
		}

		/**
		 * Walks up the parents to the nearest node of type TYPE_DECLARATION and returns its
		 * identifier; other enclosing node kinds are passed over, and null is returned if none is
		 * found.
		 */
		private String getCurrentClass(final IXASTNode javanode) {
			IXASTNode parent = javanode.getParent();
			if (parent == null) {
				return null;
			}
			do {
				if (parent.getNodeType() == IXASTNode.TYPE_DECLARATION) {
					IXTypeDeclaration typeDecl = (IXTypeDeclaration)parent;
					return typeDecl.getName().getIdentifier();
				}
				parent = parent.getParent();
			}
			while (parent != null);
			return null;
		}

		/**
		 * @param node node inside the method to inspect
		 * @return map from each variable name declared in the enclosing method to the scopes of its declarations
		 */
		private Map<String, List<IXASTNode>> getVariableNamesUsed(final IXASTNode node) {
			// Outside a method the map is empty, so `isNecessary` finds no shadowing declaration.
			IXMethodDeclaration mdecl = node.getEnclosingMethod();
			Map<String, List<IXASTNode>> varNames = new HashMap<String, List<IXASTNode>>();

			if (mdecl == null) {
				return varNames;
			}
			// Gathers every local fragment and single-variable declaration found under the method
			// declaration, including ones in nested blocks.
			List<IXVariableDeclaration> varDecls =
				mdecl.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.SINGLE_VARIABLE_DECLARATION});

			for (int i = 0, size = varDecls.size(); i < size; i++) {
				IXVariableDeclaration varDecl = varDecls.get(i);
				String name = varDecl.getName().getIdentifier();
				IXASTNode scope = null;

				// Declarations of node type SINGLE_VARIABLE_DECLARATION are visible in the whole
				// enclosing method. Other declarations only count inside the scope RulesUtil
				// reports. A name declared several times keeps one scope per declaration, so
				// shadowing is found in any of them.
				if (varDecl.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
					scope = varDecl.getEnclosingMethod();
				}
				else {
					scope = RulesUtil.getEnclosingScope(varDecl);
				}
				// Duplicate names share one list, so `isNecessary` can test each declaration's
				// scope.
				List<IXASTNode> value = varNames.get(name);
				if (value == null) {
					value = new ArrayList<IXASTNode>();
					varNames.put(name, value);
				}
				value.add(scope);
			}
			return varNames;
		}

		/**
		 * A true result means the node is left alone. A true result comes from null input,
		 * disabled `this` checks, an enum-typed `this` inside a switch, disabled super checks, a
		 * qualifier naming another type, or a `super` that a same-named member of the current type
		 * makes necessary.
		 */
		private boolean isIgnoreableNode(final IXASTNode node) {
			if (node == null) {
				return true;
			}
			if (node.getNodeType() == IXASTNode.THIS_EXPRESSION) {
				if (!_checkThis)
					return true;
				IXThisExpression this_exp = (IXThisExpression)node;
				IXTypeBinding tb = this_exp.resolveTypeBinding();

				if (!isNullBinding(tb)) {
					// this of an enum type is ignored inside these enclosing statements
					IXASTNode parent = this_exp.getEnclosingStatment();
					if (tb.isEnum() && parent != null && (parent.getNodeType() == IXASTNode.SWITCH_STATEMENT
						|| parent.getNodeType() == IXASTNode.SWITCH_EXPRESSION)) {
						return true;
					}
				}
			}
			if (node.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS || node.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
				IXAbstractTypeDeclaration tdecl = node.getEnclosingType2();
				IXAnonymousClassDeclaration anonClass =
					node.getEnclosingNode(IXASTNode.ANONYMOUS_CLASS_DECLARATION);

				IXTypeBinding tbind = null;
				
				// Inside an anonymous class within the enclosing type, it is the anonymous class's
				// own members that a bare name could hit, so its binding is used.
				if (anonClass != null && RulesUtil.isWithinNode(anonClass, tdecl)) {
					tbind = anonClass.resolveBinding();
				} else {
					tbind = tdecl.resolveBinding();
				}

				if (!isNullBinding(tbind)) {
					if (!_checkSuper)
						return true;
					else {
						if (node.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS) {
							IXSuperFieldAccess fac = (IXSuperFieldAccess)node;
							IXSimpleName fn = fac.getName();
							IXName qual = fac.getQualifier();

							// A qualified form whose qualifier binds to a type other than the
							// current one is not judged.
							if (qual != null) {
								IXBinding qualBind = qual.resolveBinding();

								if (!qualBind.equals(tbind))
									return true;
							}

							// For example, if the class declares a field `size` and writes
							// `super.size`, dropping `super` would read its own field, so the
							// qualifier is kept; with no such field the method returns false and
							// `check` reports it.
							IXVariableBinding[] fields = tbind.getDeclaredFields();

							for (int i = 0; i < fields.length; i++) {
								IXVariableBinding fdecl = fields[i];
								if (fdecl.getName().equals(fn.getIdentifier()))
									return true;
							}

							return false;
						}
						else if (node.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
							IXSuperMethodInvocation smv = (IXSuperMethodInvocation)node;
							IXMethodBinding mb = smv.resolveMethodBinding();
							IXName qual = smv.getQualifier();

							if (qual != null) {
								IXBinding qualBind = qual.resolveBinding();

								if (!qualBind.equals(tbind))
									return true;
							}

							// Each declared method is compared with the called super method; any
							// possible collision keeps the `super` qualifier.
							if (!isNullBinding(mb)) {
								String mdef = mb.getMethodDefinition(true);
								IXMethodBinding[] meths = tbind.getDeclaredMethods();

								for (int i = 0; i < meths.length; i++) {
									IXMethodBinding mdecl = meths[i];
									String mdecl_def = mdecl.getMethodDefinition(true);

									if (isPossibleCollision(mdecl_def, mdef, mdecl, mb, smv))
										return true;
								}

								return false;
							}

						}
					}
				}
			}
			return false;
		}

		/**
		 * A `this` qualifier is needed when a local or parameter of the same name is in scope. For
		 * example, in `this.x = x` inside a setter with parameter `x`, the parameter's scope is
		 * the whole method and contains the expression, so the result is true.
		 */
		private boolean isNecessary(final IXThisExpression expression) {
			IXASTNode nextHighest = RulesUtil.getNonParenParent(expression);

			if (nextHighest != null) {
				if (nextHighest.getNodeType() == IXASTNode.FIELD_ACCESS) {
					IXFieldAccess fa = (IXFieldAccess)nextHighest;
					IXSimpleName sn = fa.getName();

					Map<String, List<IXASTNode>> namesUsed = getVariableNamesUsed(expression);
					List<IXASTNode> scopes = namesUsed.get(sn.getIdentifier());

					// One matching scope is enough, even if other declarations of the name lie
					// elsewhere.
					if (scopes != null) {
						int size = scopes.size();
						for (int i = 0; i < size; i++) {
							IXASTNode scope = scopes.get(i);
							if (RulesUtil.isWithinNode(expression, scope)) {
								return true;
							}
						}
					}

				}

			}
			// At this point no shadowing declaration was found, so the result depends only on the
			// kind of node enclosing `this`.
			IXASTNode parent = expression.getRidOfParenthesizedExpressionParent();

			// this used anywhere but as a qualifier is always needed
			if (parent.getNodeType() != -122 && parent.getNodeType() != IXASTNode.FIELD_ACCESS) {

				return true;
			}
			return false;
		}

		// whether a declared method could be chosen instead of the super method for these arguments
		private boolean isPossibleCollision(
			final String meth,
			final String superMeth,
			final IXMethodBinding bind,
			final IXMethodBinding superBind,
			final IXSuperMethodInvocation methInv) {

			// Equal definition strings count as a collision at once; otherwise the method names
			// must match and both methods must take exactly as many parameters as the call passes.
			if (meth.equals(superMeth)) {
				return true;
			}
			else {
				if (!bind.getName().equals(superBind.getName())) {
					return false;
				}

				IXTypeBinding[] params1 = bind.getParameterTypes();
				IXTypeBinding[] params2 = superBind.getParameterTypes();
				List<IXExpression> args = methInv.arguments();
				int size = args.size();

				if (params1.length != size || params2.length != size) {
					return false;
				}

				// Every argument's type hierarchy list must contain both methods' parameter types
				// at that position. For example, an argument of type `C` whose hierarchy holds
				// both `A` and `B` could match `m(A)` or `m(B)`, so `super` stays.
				for (int i = 0; i < size; i++) {
					IXExpression arg = args.get(i);
					IXTypeBinding tbind = arg.resolveTypeBinding();
					IXTypeBinding type1 = params1[i];
					IXTypeBinding type2 = params2[i];
					List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

					if (!tbind.isHierarchyContain(hier, type1.getQualifiedName())
						|| !tbind.isHierarchyContain(hier, type2.getQualifiedName())) {
						return false;
					}

				}

				return true;
			}
		}
	}
}
