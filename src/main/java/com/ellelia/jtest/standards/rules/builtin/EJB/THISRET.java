/*
 * Reports methods of EntityBean or SessionBean classes that return `this`. The framework hands
 * each type declaration to NodeChecker. It skips virtual nodes, unresolved bindings, non-bean
 * types and interfaces, then walks the top-level statements of every method body looking for a
 * `return this`. Each offending method gets at most one error, placed at its name. The collected
 * errors are stored under "ERRORS" on the node for the default error display.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBRulesUtils;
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
 * An enterprise bean instance cannot return a reference to itself.
 */
public class THISRET extends JavaRule
{
    // type declaration nodes
    private static final int[] _NODE_TYPES = { IXASTNode.TYPE_DECLARATION };
    private static final List<String> _BEAN_TYPES = List.of( "EntityBean", "SessionBean" ); //$NON-NLS-1$ //$NON-NLS-2$
    
    public THISRET( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }
    
    @Override
    protected int[] getHeadNodeTypes()
    {
        return _NODE_TYPES;
    }

    @Override
    protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
    {
        headNode.setNodeChecker( new NodeChecker() );
        headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
    }

    private class NodeChecker implements IJavaNodeChecker
    {
        @Override
        public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode )
        {
            // Virtual nodes are rejected before the cast and binding resolution below.
            if( javaNode.isVirtualNode() ) {
                return ICheckerType.FALSE;
            }
            List<JtestError> errors = new ArrayList<JtestError>();
            IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
            IXTypeBinding typeBinding = typeDeclaration.resolveBinding();

            if( XASTNodeUtil.isNullBinding( typeBinding ) ) {
                return ICheckerType.FALSE;
            }
            if( !EJBRulesUtils.isJavaBeanClass( typeBinding, _BEAN_TYPES ) ) {
                return ICheckerType.FALSE;
            }

            // This test runs after the bean check, so a bean interface still reaches it and is
            // dropped here.
            if( typeDeclaration.isInterface() )
                return ICheckerType.FALSE;

            IXMethodDeclaration[] declarations = typeDeclaration.getMethods();
            for( IXMethodDeclaration method : declarations ) {
                // abstract methods have no body
                if( method.getBody() == null ) {
                    continue;
                }
                List<IXStatement> methodStatements = method.getBody().statements();
                // Only the direct statements of the body are examined. A `return this` nested
                // inside an if, loop or try block is not visited by this loop.
                for( IXStatement methodStatement : methodStatements ) {
                    if( methodStatement.getNodeType() != IXASTNode.RETURN_STATEMENT ) {
                        continue;
                    }
                    IXReturnStatement returnStatement = (IXReturnStatement)methodStatement;
                    IXExpression expression = returnStatement.getExpression();
                    // A bare `return;` has a null expression and must be skipped before its node
                    // type is read.
                    if( expression == null || expression.getNodeType() != IXASTNode.THIS_EXPRESSION ) {
                        continue;
                    }
                    // The error is recorded only when the method's enclosing type has the same
                    // qualified name as the visited declaration.
                    IXTypeBinding enclosingTypeBinding = method.getEnclosingType2().resolveBinding();
                    if( !XASTNodeUtil.isNullBinding( enclosingTypeBinding )
                            && enclosingTypeBinding.getQualifiedName2().equals( typeBinding.getQualifiedName2() ) ) {
                        errors.add( new JtestError( getPosition( method.getName() ), getErrorMessage( 1 ) ) );
                        // The break stops scanning the method's remaining statements, so a method
                        // with two `return this` statements gets a single error.
                        break;
                    }
                }
            }

            // TRUE is returned only when at least one method produced an error.
            if( !errors.isEmpty() ) {
                node.setAttribute( "ERRORS", errors ); //$NON-NLS-1$
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
    }
    
}
