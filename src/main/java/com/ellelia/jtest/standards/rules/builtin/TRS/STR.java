/*
 * Flags wait, notify and notifyAll calls made on this, and synchronized blocks that lock on this.
 * build attaches SynchronizeChecker and SynchronizeError to the head node and reads both switches
 * from the rule's store. The checker then runs on each method invocation or synchronized
 * statement. On a match it stores the offending node under ERR_NODE and its kind under ERR_TYPE on
 * the framework node and returns TRUE. The error display reads those two attributes back to build
 * a single error.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Reports wait, notify and notifyAll calls and synchronized statements whose target expression has
 * a this expression once parentheses are removed. Each kind can be switched off.
 */
public class STR extends AbstractParameterizedRule {
	
	/**
	 * The template goes unchanged to the superclass; option values are not read until build.
	 */
	public STR(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {
		// The checker fills in the ERR_NODE and ERR_TYPE attributes that the error display set on
		// the next line reads back.
		head_node.setNodeChecker(new SynchronizeChecker());
		head_node.setErrorDisplay(new SynchronizeError());
		// The options are read here, so build must run before any check; until then both flags
		// stay false.
		_checkSynchronize = getBooleanStoreValue(_CHECK_SYNCHRONIZE);
		_checkMethods = getBooleanStoreValue(_CHECK_METHODS);
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		// Only these two node kinds reach the checker, which is why check treats every node that
		// is not a method invocation as a synchronized statement.
		return HEAD_NODES;
	}

	private final class SynchronizeChecker implements IJavaNodeChecker { 
		static final private String WAIT 		= "wait";
		static final private String NOTIFY 		= "notify";
		static final private String NOTIFY_ALL 	= "notifyAll";
	
		@Override
		public CheckType.CType check(Node n, IXASTNode javanode) {
            // method invocation
            if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
				    if (!_checkMethods) {
				        return ICheckerType.FALSE;
                }
            
                IXMethodInvocation methInv = (IXMethodInvocation)javanode;
                // Only the name is tested, so wait(100), or any method named notify, also matches
                // when called on this.
                String name = methInv.getName().getIdentifier();
				
                if(!(WAIT.equals(name) || NOTIFY.equals(name) || NOTIFY_ALL.equals(name))) {
                    return ICheckerType.FALSE;
                }
                
                // Calls with no explicit receiver, such as a plain `wait()`, are never reported.
                IXMethodAccess methAcc = methInv.getMethodAccess();
                if (methAcc == null) {
                    return ICheckerType.FALSE;
                }
                IXExpression expr = methAcc.getExpression();
                if (expr == null) {
                    return ICheckerType.FALSE;
                }
                // `(x).wait()` is judged like `x.wait()`.
                expr = expr.getRidOfParenthesizedExpression();
                // Any other receiver, such as other.wait(), returns FALSE.
                if(expr.getNodeType() == IXASTNode.THIS_EXPRESSION) {
                    // Both attributes must be set before TRUE is returned, because
                    // SynchronizeError chooses how to cast ERR_NODE from the ERR_TYPE value.
                    n.setAttribute("ERR_NODE", methInv);
                    n.setAttribute("ERR_TYPE", METH_CALL);
                    return ICheckerType.TRUE;
                }
                return ICheckerType.FALSE;
            }
            else {
                // The cast comes before the switch is tested, so it relies on HEAD_NODES holding
                // only these two kinds.
                IXSynchronizedStatement sync = (IXSynchronizedStatement)javanode;
        
				    if (!_checkSynchronize) {
                    return ICheckerType.FALSE;
                }
                
                // synchronized ((this)) is reported like synchronized (this); a lock on any other
                // object is not.
                IXExpression expr = sync.getExpression().getRidOfParenthesizedExpression();
                if(expr.getNodeType() == IXASTNode.THIS_EXPRESSION) {
					   n.setAttribute("ERR_NODE", sync);
					   n.setAttribute("ERR_TYPE", SYNC_STMT);
					   return ICheckerType.TRUE;
                }
                return ICheckerType.FALSE;
            }
		}
	}
	/**
	 * These values double as message indices, because getErrors passes errType.intValue() to
	 * getErrorMessage.
	 */
	static final Integer METH_CALL = 1;
	static final Integer SYNC_STMT = 2;

	private final class SynchronizeError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			Integer errType = (Integer)node.getAttribute("ERR_TYPE");
			// SynchronizeChecker sets both attributes together on the same node, so errNode always
			// matches errType.
			IXASTNode errNode = (IXASTNode)node.getAttribute("ERR_NODE");
			JtestError err;
			
			// Any type other than METH_CALL is handled as a synchronized statement.
			if (METH_CALL.equals(errType)) {
				IXMethodInvocation methInv = (IXMethodInvocation)errNode;
        
				// The error spans the whole invocation, and the message gets the called name, such
				// as notifyAll, as its argument.
				err = new JtestError(  
									   getPosition(errNode),
									   getErrorMessage(errType.intValue(), methInv.getName().getIdentifier()));
        }
        else {
				IXSynchronizedStatement sync = (IXSynchronizedStatement)errNode;
				// The span runs from the synchronized keyword to the end of
				// getParenthesizedBlock(), and the message takes no argument.
				err = new JtestError(  
									   sync.getSynchronizedStatementKeyword().getStartLine(),
									   sync.getSynchronizedStatementKeyword().getStartColumn(),
									   sync.getParenthesizedBlock().getEndLine(),
									   sync.getParenthesizedBlock().getEndColumn(),
									   getErrorMessage(errType.intValue())
									   );
            }
  
			// Wraps the single error in the list form the framework expects.
			return toJtestErrorArray(err);
		}
	}	

	/**
	 * These are the store keys read in build: CHECK_SYNCHRONIZE switches the statement check and
	 * CHECK_METHODS switches the call check.
	 */
	public static final String _CHECK_SYNCHRONIZE = "CHECK_SYNCHRONIZE";
	public static final String _CHECK_METHODS 	  = "CHECK_METHODS";
	
	private boolean _checkSynchronize = false;
	private boolean _checkMethods = false;
	
    // method invocations and synchronized statements
    private static final int[] HEAD_NODES = {
        IXASTNode.METHOD_INVOCATION,
		IXASTNode.SYNCHRONIZED_STATEMENT
    };
    
    /**
     * Public defaults for the two keys; build takes the flag values from the store, not from these
     * constants.
     */
    public static final boolean _CHECK_SYNCHRONIZE_DEFAULT = true;
    public static final boolean _CHECK_METHODS_DEFAULT     = true;
}
