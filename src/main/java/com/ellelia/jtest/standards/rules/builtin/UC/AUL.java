/*
 * Checks each method for labeled statements whose label name never appears inside the labeled
 * body. NodeChecker collects every labeled statement in the method and scans the simple names in
 * each body. It makes one JtestError per unmatched label and stores the list under "ERRORS", and
 * ErrorChecker hands that list to the framework.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports labels that are never referenced (via labeled break/continue
 * statements) inside the labeled statement.
 * Names that are declarations are ignored. The label usage only extends
 * to the block described by the label statement.
 */
public class AUL extends JavaRule
{

    // method declarations
    private static final int[] NODE_TYPES = { IXASTNode.METHOD_DECLARATION } ;
    
    public AUL(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return NODE_TYPES;
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode)
    {
        headNode.setNodeChecker(new NodeChecker());
        headNode.setErrorDisplay(new ErrorChecker());
    }
    
    private class NodeChecker implements IJavaNodeChecker {
    	public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode)
    	{
    		// Virtual nodes are never reported.
    		if(javaNode.isVirtualNode()){
    			return ICheckerType.FALSE;
    		}
    		IXMethodDeclaration method = (IXMethodDeclaration)javaNode;
    		List<IXLabeledStatement> labels = method.findSubNodes( new int[] { IXASTNode.LABELED_STATEMENT } );
    		List<JtestError> errors = new ArrayList<JtestError>();
    		for(IXLabeledStatement label : labels){
    			boolean labelUsed = false;
    			final IXStatement labelBody = label.getBody();
    			List<IXSimpleName> simpleNames = labelBody.findSubNodes( new int[] { IXASTNode.SIMPLE_NAME } );
    			for(IXSimpleName simpleName:simpleNames){
    				// Any simple name that does not declare something and has the label's
    				// identifier counts as a use. For outer: while (c) { continue outer; }, the
    				// name in the continue matches and no error is raised.
    				if(!simpleName.isDeclaration() && 
    						label.getLabel().getIdentifier().equals(simpleName.getIdentifier())){
    					labelUsed = true;
    					break;
    				}
    			}
    			if(labelUsed == false)
    			{
    				// The error sits on the label name, and message 1 gets its identifier.
    				errors.add( new JtestError( getPosition( label.getLabel() ),						
    						getErrorMessage( 1, label.getLabel().getIdentifier() ) ) );
    			}
    		}
    		// The attribute is written only when at least one label is unused; otherwise FALSE is
    		// returned and nothing is stored.
    		if(!errors.isEmpty()){
    			node.setAttribute("ERRORS", errors);
    			return ICheckerType.TRUE;
    		}
    		return ICheckerType.FALSE;
    	}    	
    }

    private static final class ErrorChecker implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node)
        {
        	// Returns the list built by NodeChecker unchanged, without scanning the method again.
        	List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
            return toJtestErrorArray(errors);
        }
    }

}
