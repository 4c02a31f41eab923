package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractBreakContinueRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Checks for "break" and "continue" statements. 
 */
public final class CONTINUE extends AbstractBreakContinueRule
{
	/** Store key for parameter "FLAG_BREAK" */
	public static final String FLAG_BREAK = "FLAG_BREAK";
	/** Store key for parameter "FLAG_CONTINUE" */
	public static final String FLAG_CONTINUE = "FLAG_CONTINUE";
	
	/** Head node types: break and continue statements. */
	private static final int[] HEAD_NODES = new int[]{ IXASTNode.BREAK_STATEMENT, IXASTNode.CONTINUE_STATEMENT };
	
	/** Default flag value for report break statements. */
	public static final boolean FLAG_BREAK_DEFAULT = false;
	/** Default flag value for report continue statements. */
	public static final boolean FLAG_CONTINUE_DEFAULT = true;
	
	/**
	 * Both flags are overwritten in build() from the store. The defaults report continue and do
	 * not report break.
	 */
	private boolean _flagContinue = false;
	private boolean _flagBreak = false;
	
	/**
	 * Constructor.
	 * @param ruleTemplate Implemented rule template extension.
	 */
	public CONTINUE(JtestRuleTemplate ruleTemplate) { super(ruleTemplate); }

  /** 
   * Checks for 'break' and 'continue' statements. 
   */
	private final class JumpChecker implements IJavaNodeChecker
  {
    /** 
     * Reports 'break' statements outside 'switch' statements and 'continue' statements,
     * as enabled by the rule parameters.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
	  // The checker serves both head node types and branches on the node type. With a flag off,
	  // that statement kind is never reported.
	  if (_flagBreak && javanode.getNodeType() == IXASTNode.BREAK_STATEMENT)
	  {
		IXBreakStatement breakStatement = (IXBreakStatement)javanode;
		// if there is a switch statement surrounding break statement it cannot be avoided
		if (breakStatement.getEnclosingNode(IXASTNode.SWITCH_STATEMENT) == null)
		{
		  // The statement node itself is stored as the error, not a JtestError, so the display
		  // from getErrorDisplay() must accept it.
		  node.setAttribute("ERROR", breakStatement);
		  return ICheckerType.TRUE;
		}
	  }
	  if (_flagContinue && javanode.getNodeType() == IXASTNode.CONTINUE_STATEMENT)
	  {
		IXContinueStatement continueStatement = (IXContinueStatement)javanode;
		node.setAttribute("ERROR", continueStatement);
		return ICheckerType.TRUE;
	  }
      return ICheckerType.FALSE;
    }
  }

	/** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes() */
	@Override
    protected int[] getHeadNodeTypes() { return HEAD_NODES; }

	/** (non-Javadoc) @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node) */
	@Override
    protected void build(Node head_node)
	{
	  head_node.setNodeChecker(new JumpChecker());
      head_node.setErrorDisplay(getErrorDisplay());
      
      // The checker reads these fields only when check runs. Setting them after the checker is
      // installed is therefore still in time.
      _flagBreak = getBooleanStoreValue(FLAG_BREAK);
      _flagContinue = getBooleanStoreValue(FLAG_CONTINUE);
	}
}
