package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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
 * Flags calls to notify() inside method bodies.
 */
public class ANF extends JavaRule {
	
	/** The notify method. */
	private static final String NOTIFY_METHOD = "notify";
	
	/**
	 * The ANF checker.
	 */
	private final class ANFChecker implements IJavaNodeChecker {
		
		/**
		 * @see IJavaNodeChecker#check
		 */
		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
			
			List<JtestError> errors = new ArrayList<JtestError>();
			
			//Check for the head node, if it is a "MethodDeclaration"...extract the constituent "MethodInvocation(s)" and check for call to notify().
			if( javaNode.getNodeType() == IXASTNode.METHOD_DECLARATION ) {
				
				IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration) javaNode;
				List<IXASTNode> xMethodBody; 
				
				IXBlock xMethodBlock;
				
				// Abstract and interface methods have no body, so there is nothing to scan.
				if( xMethodDeclaration.getBody() == null ) {
					return ICheckerType.FALSE;
				}
				
				xMethodBlock = xMethodDeclaration.getBody();
				
				xMethodBody = xMethodBlock.findNodes( new int[]{IXASTNode.METHOD_INVOCATION} );
				
				//Scan the method body for constituent notify calls and mark all found errors.
				for( IXASTNode xNode  : xMethodBody ) {
					// Repeats the invocation filter passed to findNodes, guarding the cast below.
					if( xNode.getNodeType() == IXASTNode.METHOD_INVOCATION ) {
						IXMethodInvocation xBodyMethodInvocation = (IXMethodInvocation) xNode;
						// Matching is by name alone: any method called notify is flagged, whatever
						// its receiver, arguments or declaring class, so a user-defined
						// notify(event) is reported too.
						if( xBodyMethodInvocation.getName().getIdentifier().equals( NOTIFY_METHOD ) ) {
							errors.add( new JtestError( getPosition( xBodyMethodInvocation.getName() ), getErrorMessage(1) ) );
						}
					}
				}

	        
			}
			
			//Indeed we found errors...mark the node as TRUE, return it and the error list.
			if( errors.size() > 0 ) {
				node.setAttribute( "ERRORS", errors );
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
			
		}
		
	}
	
	
    /**
     * Constructor.
     * 
     * @param ruleTemplate The rule template.
     */
    public ANF( JtestRuleTemplate ruleTemplate ) {
        super( ruleTemplate );
    }

    /**
     * @see JavaRule#build
     */
    @Override
    protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    	headNode.setNodeChecker( new ANFChecker() );
    	headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
    }

    /**
     * The head node for this rule is a MethodDeclaration.
     * 
     * @see JavaRule#getHeadNodeTypes()
     */
    @Override
    protected int[] getHeadNodeTypes() {
    	// Only method bodies are scanned, so notify() calls in field initializers or initializer
    	// blocks are never reached.
    	return new int[] {IXASTNode.METHOD_DECLARATION};
    }
}
