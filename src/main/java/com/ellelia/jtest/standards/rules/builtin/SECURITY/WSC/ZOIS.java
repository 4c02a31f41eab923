/*
 * Reports calls to defaultReadObject whose receiver is written as a plain name and whose resolved
 * type is named ObjectInputStream. The rule registers method invocation nodes as its heads.
 * MethodChecker tests the receiver's form first, then its type, and then the method name. On a
 * match it stores a one-element error list under the node's "ERRORS" attribute for
 * DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * WSC-ZOIS Object Input Stream defaultReadObject()
 */
public class ZOIS extends LicensedJavaRule {

    public ZOIS(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void build(@SuppressWarnings("rawtypes") Node<IXASTNode, IXCompilationUnit> head_node) {
    	// The checker keeps the rule so that it can call getPosition and getErrorMessage, which
    	// belong to the rule.
    	head_node.setNodeChecker(MethodChecker.newInstance(this));
    	head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    }
    
    static final class MethodChecker implements IJavaNodeChecker {
    	private final ZOIS _rule;

		private MethodChecker(final ZOIS rule) {
    		_rule = rule;
    	}
    	
		@SuppressWarnings("unchecked")
		@Override
		public CheckType.CType check(final @SuppressWarnings("rawtypes") Node<IXASTNode,IXCompilationUnit> node, final IXASTNode javanode) throws Exception {
			final IXMethodInvocation mInv = (IXMethodInvocation)javanode;
			final List<JtestError> errors = new ArrayList<JtestError>();
			final IXExpression caller = mInv.getExpression();
			// Calls with no receiver, or with receivers such as `this.in`, `getStream()` or a
			// cast, fail here and are never reported.
			if( isRightCaller(caller)) {
				// The cast holds because isRightCaller has just confirmed that the node type is
				// SIMPLE_NAME.
				final IXSimpleName callerName = (IXSimpleName)caller;
				if(isRightCallerClass(callerName)) {
					if( "defaultReadObject".equals(mInv.getName().getIdentifier())) {
						// The error is placed on the method name, for example `defaultReadObject`
						// in `in.defaultReadObject()`, with message 1.
						errors.add(new JtestError( _rule.getPosition(mInv.getName()), _rule.getErrorMessage(1)));
						node.setAttribute("ERRORS", errors);
						return ICheckerType.TRUE;
					}
				}
			}
			return ICheckerType.FALSE;
		}
		
		@SuppressWarnings("unchecked")
		boolean isRightCallerClass(final IXSimpleName caller) {
			final IXTypeBinding callerType = caller.resolveTypeBinding();
            // A receiver whose type does not resolve is never reported.
            if( isNullBinding( callerType )) {
				return false;
			}
			// The binding's name must equal "ObjectInputStream" exactly, so a subclass with a
			// different name does not match.
			return "ObjectInputStream".equals(callerType.getName());
		}

		private boolean isRightCaller(final IXExpression caller) {
			if(caller != null && caller.getNodeType() == IXASTNode.SIMPLE_NAME) {
				return true;
			}
			return false;
		}
		
		/**
		 * This factory is used by build, because the constructor is private.
		 */
		static MethodChecker newInstance(final ZOIS rule) {
			return new MethodChecker(rule);
		}

    }
	
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
	@Override
    protected int[] getHeadNodeTypes() {
        // method invocation node type
        return new int[] { IXASTNode.METHOD_INVOCATION };
    }

}
