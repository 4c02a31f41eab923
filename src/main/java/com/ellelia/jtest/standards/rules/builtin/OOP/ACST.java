/*
 * Reports casts to a type more specific than the place the value goes needs. For each cast
 * expression, SpecificChecker works out the destination type from one of three places: the
 * parameter the cast fills as a method argument, the declared type of a variable initialized with
 * it, or the left side of an assignment whose right side is the cast. If that destination differs
 * from the cast type and appears in the cast type's hierarchy, an error is stored on the node. It
 * is message 2 when the uncast expression already has the destination type. Otherwise it is
 * message 1, with the suggested cast and any import the quick fix needs.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public class ACST extends JavaRule {

	private final class SpecificChecker implements IJavaNodeChecker {
		@SuppressWarnings("boxing")
		public CheckType.CType check (Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode) {
			IXCastExpression castExpr = (IXCastExpression)javanode;
			// The context is read from the nearest non-parenthesis parent, so a cast wrapped in
			// parentheses is judged by where its value goes.
			IXASTNode parent = RulesUtil.getNonParenParent (castExpr);
			IXType castType = castExpr.getType();
			IXExpression uncastedExpr = castExpr.getExpression();
			// The source expression's type may not resolve. It is checked only at the redundancy
			// test further down.
			IXTypeBinding uncastedType = uncastedExpr.resolveTypeBinding();
			IXTypeBinding castBind = castType.resolveBinding();
			if(isNullBinding(castBind)){
				return ICheckerType.FALSE;
			}

			// This is the cast type's hierarchy, searched below by the destination's qualified
			// name.
			List<IXTypeBinding> hier = castBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, true);

			// Stays null when no destination context is found, and then nothing is reported.
			IXTypeBinding destType = null;

			// -138: method argument node
			if (parent != null && parent.getNodeType() == -138) {
				IXMethodArgument methArg = (IXMethodArgument)parent;
				// The argument's position picks the matching parameter type through
				// getTypeBindingForIndex.
				int index = methArg.getIndex();
				IXASTNode methInv = methArg.getEnclosingNode (RulesUtil.METH_INV_TYPES);
				if(methInv!=null){
					IXMethodBinding mbind = RulesUtil.getMethodBindingIfAny(methInv);
					if(!isNullBinding(mbind)){
						destType = getTypeBindingForIndex(index, mbind);
					}
				}
			}

			else {
				// The declaration lookup runs first, and a matching assignment found next replaces
				// its result.
				IXVariableDeclarationFragment vdf = castExpr.getEnclosingNode (IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
				if (vdf != null) destType = getCastTypeFromDeclaration (vdf, castExpr);
				IXAssignment assign = castExpr.getEnclosingNode (IXASTNode.ASSIGNMENT);
				if (assign != null) {
					IXExpression rhs = assign.getRightHandSide().getRidOfParenthesizedExpression();
					// The right side must be the cast itself after parentheses are removed. In a =
					// ((T) x).foo(), the right side is the call, so no destination is taken.
					if (rhs.equals (castExpr)) {
						IXExpression lhs = assign.getLeftHandSide();
						destType = lhs.resolveTypeBinding();
					}
				}
			}

			// Example: (ArrayList) x passed to a List parameter gives a cast type that differs
			// from List and has List in its hierarchy, so it is reported. An ArrayList parameter
			// equals the cast type and is not reported.
			if (!isNullBinding(destType) && !castBind.equals(destType) && castBind.isHierarchyContain(hier, destType.getQualifiedName())) {
				JtestError err = null;

				// If x is already a List, the cast adds nothing and quick fix 2 applies.
				if (!isNullBinding(uncastedType) && destType.equals (uncastedType)) {
					err = new JtestError (getPosition(castExpr.getExpression()),
							getErrorMessage(2, castType.toString())
					);
					err.addExtraMarkerAttribute("QUICKFIX_NUM", "2");
				} else {
					err = new JtestError (getPosition(castExpr.getExpression()),
							getErrorMessage (1, castType.toString(), destType.getName())
					);
					// Quick fix 1 replaces the cast type with the destination's simple name, given
					// in NEW_CAST.
					err.addExtraMarkerAttribute("QUICKFIX_NUM", "1");
					// The qualified name is attached only when the compilation unit cannot already
					// see the destination type by its simple name.
					if (needsImport (javanode.getXCompilationUnit(), destType))
						err.addExtraMarkerAttribute("IMPORT_TO_ADD", destType.getQualifiedName());
					err.addExtraMarkerAttribute("NEW_CAST", destType.getName());
				}

				node.setAttribute("ERROR", err);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		protected IXTypeBinding getTypeBindingForIndex(int index, IXMethodBinding mbind) {
			IXTypeBinding[] parameterTypes = mbind.getParameterTypes();
			// For varargs, every argument at or past the last parameter maps to it. Example: two
			// parameter types and argument index 3 give parameterTypes[1].
			if(mbind.isVarargs() && index>=parameterTypes.length){
				return parameterTypes[parameterTypes.length - 1];
			}
			return parameterTypes[index];
		}

		private IXTypeBinding getCastTypeFromDeclaration (IXVariableDeclarationFragment vdf, IXCastExpression castExpr) {
			IXExpression init = vdf.getInitializer();
			if (init != null) {
				init = init.getRidOfParenthesizedExpression();
				// Only an initializer that is exactly the cast counts. A cast nested deeper in the
				// initializer returns null.
				if (init.equals (castExpr)) {
					// The enclosing node is one of these three kinds, and the final else treats it
					// as a variable declaration expression.
					IXASTNode vds = vdf.getEnclosingNode (new int[] { IXASTNode.VARIABLE_DECLARATION_STATEMENT,
							IXASTNode.VARIABLE_DECLARATION_EXPRESSION, IXASTNode.FIELD_DECLARATION });
					IXType type = null;
					int nodeType = vds.getNodeType();
					if(nodeType == IXASTNode.VARIABLE_DECLARATION_STATEMENT)
						type = ((IXVariableDeclarationStatement)vds).getType();
					else if(nodeType == IXASTNode.FIELD_DECLARATION)
						type = ((IXFieldDeclaration)vds).getType();
					else
						type = ((IXVariableDeclarationExpression)vds).getType();
					return type.resolveBinding();
				}
			}
			return null;
		}

		private boolean needsImport(IXCompilationUnit cunit, IXTypeBinding destType) {
			List<IXImportDeclaration> imports = cunit.imports();
			IXPackageDeclaration packDecl = cunit.getPackage();
			IXPackageBinding cunitPackBind = packDecl.resolveBinding();
			IXPackageBinding packType = destType.getPackage();
			// A type in the unit's own package is visible without an import.
			if(!isNullBinding(cunitPackBind) && cunitPackBind.equals(packType)){
				return false;
			}
			// When neither package resolves, both are treated as the default package, so no import
			// is needed.
			if(isNullBinding(cunitPackBind) && isNullBinding(packType)){
				return false;
			}

			// Any on-demand import of the destination's package, or a single-type import of the
			// type itself, makes an import unnecessary.
			int size = imports.size();
			for (int i = 0; i < size; i++) {
				IXImportDeclaration importDecl = imports.get(i);
				IXBinding bind = importDecl.resolveBinding();
				if (!isNullBinding(bind)) {
					if (bind.getKind() == IXBinding.PACKAGE) {
						if (bind.equals (packType)) return false;
					} else if (bind.getKind() == IXBinding.TYPE) {
						if (bind.equals(destType)) return false;
					}          
				}
			}
			return true;
		}
	}

	// cast expression nodes
	private static final int[] CAST_EXPRS = { IXASTNode.CAST_EXPRESSION };
	public ACST (JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build (Node<IXASTNode,IXCompilationUnit> head_node) {
		// The checker and the single-error display are attached to every cast-expression head
		// node.
		head_node.setNodeChecker (new SpecificChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return CAST_EXPRS;
	}
}
