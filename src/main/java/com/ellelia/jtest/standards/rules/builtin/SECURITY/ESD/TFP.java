/*
 * Reports field declarations that are not private and are transient, either through the modifier
 * or through a javax.persistence.Transient annotation. build installs a TFPChecker on field
 * declaration nodes. The checker reads the declaration's modifiers and annotations and, on a
 * match, stores one error naming the last declared variable under ERRORS.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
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
 *  Implementation of Jtest rule TFP: flags transient fields (by modifier or
 *  javax.persistence.Transient annotation) that are not private.
 */
public class TFP extends JavaRule {

	private static final String TRANSIENT_QUALIFIED_NAME = "javax.persistence.Transient";

    public TFP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * Non-static inner class so it can call the enclosing rule's getPosition and getErrorMessage.
	 */
	private final class TFPChecker implements IJavaNodeChecker {
		@SuppressWarnings("unchecked")
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
			List<JtestError> errors = new ArrayList<JtestError>();
			IXFieldDeclaration xFieldDeclaration = (IXFieldDeclaration) javaNode;			
			int modifiers = xFieldDeclaration.getModifiers(); 
			boolean bIsTransientModifier = XModifierUtil.isTransient(modifiers);
			
			List<IXAnnotation> annotationsList = xFieldDeclaration.getAnnotations(new String[] {TRANSIENT_QUALIFIED_NAME});

			if (bIsTransientModifier || annotationsList.size() > 0) {
				boolean bIsPublicModifier = XModifierUtil.isPublic(modifiers);
				boolean bIsProtectedModifier = XModifierUtil.isProtected(modifiers);
				boolean bIsPrivateModifier = XModifierUtil.isPrivate(modifiers);
				
				// Package access means none of the three access modifiers is set; together with
				// public or protected this covers every non-private field. Example: transient int
				// count; has package access and is reported, while private transient int count; is
				// not.
				boolean bIsPackageAccess = !bIsPublicModifier && !bIsProtectedModifier && !bIsPrivateModifier;
				boolean bIsPublicOrProtectedAccess = bIsPublicModifier || bIsProtectedModifier;

				// package, public or protected access
				if (bIsPackageAccess || bIsPublicOrProtectedAccess) {
					List<IXVariableDeclarationFragment> fieldFragments = xFieldDeclaration.fragments();
					// Only the last fragment is reported: transient int a, b; yields a single
					// error at b.
					IXVariableDeclarationFragment xVariableName = fieldFragments.get(fieldFragments.size() - 1);
					// Most of the times there is only one fragment
					errors.add(new JtestError(getPosition(xVariableName.getName()), getErrorMessage(1, xVariableName.getName())));					
				}
			}
			
			// At most one error can be added per declaration, so TRUE here means exactly one
			// report.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			
			return ICheckerType.FALSE;
		}
	}

	/**
	 * Builds the rule.
	 * 
	 * @param headNode
	 *            A node in which all the checking will be done.
	 */
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		// Creating a checker for this rule
		headNode.setNodeChecker(new TFPChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Only field declarations reach the checker, so the cast to IXFieldDeclaration holds.
		return new int[] {IXASTNode.FIELD_DECLARATION}; // field declaration
	}
}
