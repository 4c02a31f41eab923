package com.ellelia.jtest.standards.rules.builtin.EJB.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <p>A node checker for EJB types.</p>
 *
 */
public class EJBChecker implements IJavaNodeChecker {
	
	JavaRule _rule;
	
	/**
	 * <p>Constructs a node checker for EJB's.</p>
	 * @param rule the rule for which this node checker is meant.
	 */
	public EJBChecker(final JavaRule rule) {
		_rule = rule;
	}

	/**
	 * The cast requires this checker to be used only for type declarations, since any other node
	 * throws ClassCastException. Returns TRUE exactly when BeanDataUtil.isEJB does.
	 */
	@Override
	public CheckType.CType check(Node node, IXASTNode javanode) {
		// the checked node is a type declaration
		IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
		if (BeanDataUtil.isEJB(xtd, _rule)) { 
			return ICheckerType.TRUE;
		} else {
			return ICheckerType.FALSE;
		}
	}
}
