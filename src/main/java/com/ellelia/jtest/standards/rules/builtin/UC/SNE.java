/*
 * Reports a synchronized statement whose body holds no executable statement. SNEChecker skips
 * virtual nodes and walks the body's statements, descending into nested blocks. When nothing
 * executable is found, it stores a single error, placed at the synchronized keyword, in the ERRORS
 * node attribute and returns TRUE. The default error display is attached to the same head node.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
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
 * A synchronized statement shall contain at least one executable statement
 * and shall not be empty
 */
public class SNE extends JavaRule
{
 
    public SNE( JtestRuleTemplate ruleTemplate )
    {
        super( ruleTemplate );
    }
    
    @Override
    protected int[] getHeadNodeTypes()
    {
        return new int[] { IXASTNode.SYNCHRONIZED_STATEMENT }; // synchronized statement
    }
    
    @Override
    protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
    {
        headNode.setNodeChecker( new SNEChecker() );
        headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
    };
    
    private final class SNEChecker implements IJavaNodeChecker
    {
        
        public CheckType.CType check( Node node, IXASTNode javaNode )
        {
            IXSynchronizedStatement xSynchronized = 
                (IXSynchronizedStatement) javaNode;
            List<JtestError> errors = new ArrayList<JtestError>(); 
            // Virtual nodes are never reported; the check returns before their body is read.
            if( xSynchronized.isVirtualNode() )
            {
                return ICheckerType.FALSE;
            }
            List<IXStatement> xBlockStatements = xSynchronized.getBody().statements();
            // Example: "synchronized (lock) { ; { } }" is reported, because the empty statement
            // does not count and the nested block recurses into an empty list. An empty body is
            // reported too, since anyMatch over no statements is false.
            if( !hasNonEmptyStatement( xBlockStatements ) )
            {
                errors.add( new JtestError( 
                    getPosition( xSynchronized.getSynchronizedStatementKeyword() ),
                    getErrorMessage( 1 ) ) );
            }
            if( errors.size()> 0 )
            {
                // Errors are stored only when TRUE is returned; when there is no error, nothing is
                // stored and FALSE comes back.
                node.setAttribute( "ERRORS", errors );
                return ICheckerType.TRUE;
            }
            return ICheckerType.FALSE;
        }
        
        // node types that do not count as executable statements
        private boolean hasNonEmptyStatement( List<IXStatement> xBlockStatements )
        {
            // True as soon as any statement, at any block depth, has a node type outside the cases
            // listed; a nested block counts only through its contents.
            return xBlockStatements.stream().anyMatch( n -> {
                switch( n.getNodeType() )
                {
                    case -141:
                    case -140:
                    case -139:
                    case -106:
                    case IXASTNode.EMPTY_STATEMENT:
                        return false;
                    case IXASTNode.BLOCK: // block
                        return hasNonEmptyStatement( ( (IXBlock) n ).statements() );
                    default:
                        return true;
                }
            } );
        }
    }
}
