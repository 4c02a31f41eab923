/*
 * Reports a class, recognised by EJBRulesUtils.isJavaBeanClass against EntityBean, SessionBean or
 * MessageDrivenBean, that has neither a public no-argument constructor nor a method binding
 * flagged as a default constructor. The checker scans the type binding's declared methods and sets
 * both flags. It then stores one JtestError at the type name under "ERROR" for
 * DefaultJavaSingleErrorDisplay to report.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBRulesUtils;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class NFDC extends JavaRule {

	private static final int[] _NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };
	/**
	 * Simple interface names handed to EJBRulesUtils.isJavaBeanClass. List.of makes the list
	 * immutable.
	 */
	private static final List<String> _BEAN_TYPES = List.of("EntityBean", "SessionBean", "MessageDrivenBean");

	public NFDC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return _NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	private class NodeChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) {
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
			IXTypeBinding typeBinding = typeDeclaration.resolveBinding();

			if (XASTNodeUtil.isNullBinding(typeBinding)) {
				return ICheckerType.FALSE;
			}
			// Interfaces are excluded even when they match the bean types, because they cannot
			// declare constructors and would otherwise always be flagged.
			if (EJBRulesUtils.isJavaBeanClass(typeBinding, _BEAN_TYPES) && !typeDeclaration.isInterface()) {
				boolean hasNoArgsPublicConstructor = false;
				boolean hasDefaultConstructor = false;
				for (IXMethodBinding methodBinding : typeBinding.getDeclaredMethods()) {
					// Either flag alone suppresses the report. A class whose only constructor is
					// Bean(String) sets neither flag unless some binding reports
					// isDefaultConstructor, so it is reported.
					if (methodBinding.isDefaultConstructor()) {
						hasDefaultConstructor = true;
					}
					// A declared no-argument constructor counts only if it is public, so a private
					// Bean() leaves this flag false.
					if (methodBinding.isConstructor() && methodBinding.getParameterTypes().length == 0
							&& XModifierUtil.isPublic(methodBinding.getModifiers())) {
						hasNoArgsPublicConstructor = true;
					}
				}
				if (!hasNoArgsPublicConstructor && !hasDefaultConstructor) {
					node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1)));
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}
	}
}
