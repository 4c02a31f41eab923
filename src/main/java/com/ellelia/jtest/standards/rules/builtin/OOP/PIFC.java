/*
 * Flags protected members of final classes: fields, methods and the default constructor node type.
 * NodeChecker first confirms that the enclosing type resolves to a final class. It then branches
 * on the node type and collects one JtestError per offending name into a list stored on the node
 * under "ERRORS". DefaultJavaErrorDisplay is set as the display for these nodes. A protected
 * method is left alone when its binding is overridden and the overridden binding is itself
 * protected.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags protected fields, methods and default constructors declared in final classes.
 */
public class PIFC extends JavaRule {

	/**
	 * The checker treats FIELD_DECLARATION as a field, METHOD_DECLARATION as a method and every
	 * other type as a default constructor. A new entry here needs its own branch ahead of the final
	 * cast.
	 */
	private static final int[] NODE_TYPES = new int[] {IXASTNode.FIELD_DECLARATION,
													   IXASTNode.METHOD_DECLARATION,
													   -137};
	private class NodeChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			// Every branch needs the enclosing type, both for the final test and, for a default
			// constructor, as the place the error points at.
			IXAbstractTypeDeclaration enclosingClass = javaNode.getEnclosingType2();
			if (!isEnclosingClassFinal(enclosingClass)) {
				return ICheckerType.FALSE;
			}
			// Built fresh for each node; one field declaration can add several entries.
			List<JtestError> errors = new ArrayList<JtestError>();
			if (javaNode.getNodeType() == IXASTNode.FIELD_DECLARATION) {
				IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)javaNode;
				if (XModifierUtil.isProtected(fieldDeclaration.getModifiers())) {
					// Each declarator gets its own error: protected int a, b; in a final class
					// produces two errors, one at a and one at b.
					for (IXVariableDeclarationFragment fieldFrag : fieldDeclaration.fragments()) {
						IXSimpleName fragName = fieldFrag.getName();
						errors.add(new JtestError(getPosition(fragName), getErrorMessage(1, fragName.getIdentifier())));
					}
				}
			} else if (javaNode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
				IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)javaNode;
				if ( XModifierUtil.isProtected(methodDeclaration.getModifiers())) {
					IXMethodBinding ixMethodBinding = methodDeclaration.resolveBinding();
					// An unresolved protected method is skipped rather than reported.
					if ( isNullBinding(ixMethodBinding)) {
						return ICheckerType.FALSE;
					}
					// When isOverridden is true and the binding from
					// getOverriddenMethodBinding(true, false) is also protected, the method
					// passes. So only protected methods without such a protected counterpart are
					// reported.
					if(ixMethodBinding.isOverridden() && XModifierUtil.isProtected(ixMethodBinding.getOverriddenMethodBinding(true, false).getModifiers())) {
						return ICheckerType.FALSE;
					}
					IXSimpleName methodName = methodDeclaration.getName();
					errors.add(new JtestError(getPosition(methodName), getErrorMessage(1, methodName.getIdentifier())));
				}
			} else {
				IXDefaultConstructor defaultConstructor = (IXDefaultConstructor) javaNode;
				if (XModifierUtil.isProtected(defaultConstructor.getModifiers())) {
					// A default constructor has no name of its own in source, so the error is
					// placed on the enclosing class name.
					IXSimpleName enclosingClassName = enclosingClass.getName();
					errors.add(new JtestError(getPosition(enclosingClassName), getErrorMessage(1, enclosingClassName.getIdentifier())));
				}
			}
			// TRUE only when at least one error was built; a final class member that is not
			// protected yields FALSE.
			if ( !errors.isEmpty() ) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
		
		private boolean isEnclosingClassFinal(IXAbstractTypeDeclaration enclosingClass) {
			IXTypeBinding ixTypeBinding = enclosingClass.resolveBinding();
			// A null binding, or a binding that is not a class, counts as not final, so members of
			// such types are not checked.
			if (!isNullBinding(ixTypeBinding) && ixTypeBinding.isClass()) {
				return XModifierUtil.isFinal(ixTypeBinding.getModifiers());
			}
			return false;
		}
		
	}
	
	public PIFC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
}
