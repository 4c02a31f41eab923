/*
 * Reports method calls made inside EntityBean or SessionBean classes that pass `this` as an
 * argument. The framework hands every method invocation node to NodeChecker. NodeChecker resolves
 * the invocation's enclosing type and keeps only classes that EJBRulesUtils.isJavaBeanClass
 * accepts for _BEAN_TYPES, then scans the argument list. A match stores one error under "ERROR",
 * positioned at the invoked method's name, for the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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

/**
 * An enterprise bean instance cannot pass a reference to itself as an argument.
 */
public class THISARG extends JavaRule
{
    // method invocation nodes
    private static final int [] _NODE_TYPES = { IXASTNode.METHOD_INVOCATION };
    /**
     * These are the bean type names handed to EJBRulesUtils.isJavaBeanClass; how they are matched
     * against a class is decided in that utility.
     */
    private static final List<String> _BEAN_TYPES = List.of( "EntityBean", "SessionBean" ); //$NON-NLS-1$ //$NON-NLS-2$
    
    public THISARG( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }
    
    @Override
    protected int[] getHeadNodeTypes()
    {
        return _NODE_TYPES ;
    }
    
    @Override
    protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
    {
        headNode.setNodeChecker( new NodeChecker() );
        headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
    }

    private class NodeChecker implements IJavaNodeChecker
    {
    
        @Override
        public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode )
        {
            IXMethodInvocation methodInvocation = (IXMethodInvocation)javaNode;
            IXTypeBinding typeBinding = methodInvocation.getEnclosingType2().resolveBinding();
            // Calls inside interfaces, or inside types whose binding cannot be resolved, are never
            // checked.
            if( isNullBinding( typeBinding ) || !typeBinding.isClass() ) {
                return ICheckerType.FALSE;
            }
            if( !EJBRulesUtils.isJavaBeanClass( typeBinding, _BEAN_TYPES ) ) {
                return ICheckerType.FALSE;
            }
    
            // Only an argument that is itself a THIS_EXPRESSION node counts. Larger argument
            // expressions are not searched for a nested `this`.
            boolean anyMatch = methodInvocation.arguments().stream().anyMatch( arg -> ((IXExpression)arg).getNodeType() == IXASTNode.THIS_EXPRESSION );
            if( anyMatch ) {
                // One error is recorded per invocation, even when several arguments are `this`.
                node.setAttribute( "ERROR", //$NON-NLS-1$
                        new JtestError( getPosition( methodInvocation.getName() ), getErrorMessage( 1 ) ) );
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    
    }

}
