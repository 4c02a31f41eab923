/*
 * Flags public, non-static, parameterless toString methods returning java.lang.String that either
 * have no Javadoc or whose Javadoc has neither a header nor an @see tag. The checker filters
 * candidates step by step and returns FALSE at the first failed condition. For a violation, it
 * stores a ready-made JtestError under the "ERROR" attribute and returns TRUE. The error display
 * is DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * <p>
 * A public, non-static 'toString()' method returning String must have a Javadoc comment
 * with a header or an &#064;see tag.
 * </p>
 */
public class TSMJT extends JavaRule {
	// method declaration node type
	private static final int [] HEAD_NODE_TYPES = new int [] { IXASTNode.METHOD_DECLARATION };
	private static final int MISSING_JAVADOC_INDEX 	= 1;
	private static final int MISSING_HEADER_INDEX 	= 2;
	
	private class JavadocChecker implements IJavaNodeChecker{
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
			IXMethodDeclaration xMethodDeclaration	= (IXMethodDeclaration)javaNode;
			
			// Virtual method declarations are skipped before any other check.
			if (xMethodDeclaration.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			
			IXSimpleName xMethodSimpleName = xMethodDeclaration.getName();
			
			/*  If the method is not 'toString()',
			 *  then return false
			 */
			if (!xMethodSimpleName.getIdentifier().equals("toString") ||
					xMethodDeclaration.parameters().size() > 0) {
				// A method named toString with any parameter is an overload, not the target, so it
				// is skipped.
				return ICheckerType.FALSE;
			}
			
			/*  If the 'toString()' method is not public and non-static,
			 *  then return false
			 */
			if (!XModifierUtil.isPublic(xMethodDeclaration.getModifiers()) ||
					XModifierUtil.isStatic(xMethodDeclaration.getModifiers())) {
					return ICheckerType.FALSE;
			}
			
			/*  If the 'toString()' method does not return String,
			 *  then return false
			 */
			IXType xReturnType = xMethodDeclaration.getReturnType2();
			
			// A declaration without a return type cannot be the target method.
			if (xReturnType == null) {
				return ICheckerType.FALSE;
			}
			
			IXTypeBinding xReturnTypeBinding = xReturnType.resolveBinding();
			// If the return type's binding cannot be resolved, the method is skipped rather than
			// reported.
			if(isNullBinding(xReturnTypeBinding)) {
				return ICheckerType.FALSE;
			}
			
			// The comparison uses the resolved qualified name, so a return type written as String
			// only passes when it resolves to java.lang.String.
			if (!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(xReturnTypeBinding.getQualifiedName())) {
				return ICheckerType.FALSE;
			}
			 
			/*  Report possible violations:
			 *  - missing javadoc
			 *  - missing header
			 */
			
			IXJavadoc xJavadoc = xMethodDeclaration.getJavadoc();
			if(xJavadoc == null) {
				// The error is positioned on the method name and stored on the node for the
				// display to report.
				node.setAttribute("ERROR", new JtestError(getPosition(xMethodSimpleName), getErrorMessage(MISSING_JAVADOC_INDEX) ));
				return ICheckerType.TRUE;
			}
			
			// Either a non-null header or at least one @see tag is enough. For example, a comment
			// holding only an @see tag passes.
			if(xJavadoc.getTags("@see").size() == 0 && xJavadoc.getHeader() == null) {
				node.setAttribute("ERROR", new JtestError(getPosition(xMethodSimpleName), getErrorMessage(MISSING_HEADER_INDEX) ));
				return ICheckerType.TRUE;
			}
			
			return ICheckerType.FALSE;
		}
	}

	public TSMJT(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}


	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new JavadocChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}

}
