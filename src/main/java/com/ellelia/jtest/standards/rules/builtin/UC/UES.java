package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * UES
 *     Checks that there is not an else if statement after an if statement that terminates.
 *     Likewise, checks there is not an else statement after an if statement that terminates.
 */
public final class UES extends AbstractParameterizedRule {

  /**
   * Flags an if statement that has an else when its then branch cannot complete normally, as
   * decided by allBranchesTerminate. TRUE means a violation.
   */
  private final class ElseChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      final IXIfStatement ifStmt = (IXIfStatement) javanode;
      
      // Else-if links are skipped, so a chain is judged once, from its outermost if.
      if (ifStmt.isElseIfStatement() ) return ICheckerType.FALSE; // should not check else if
      if (ifStmt.getOptionalElseStatement() == null){
          return ICheckerType.FALSE;
      }
      else {
          // Only the then branch is tested; whether the else branch terminates does not affect the
          // report.
          if (allBranchesTerminate(ifStmt)){
              // With the option on, an else that is itself an else-if is not reported; a plain
              // else still is.
              if(_bIgnoreElseIfObj){
                    IXElseStatement elseIf = ifStmt.getOptionalElseStatement();                    
                    if( elseIf != null && elseIf.isElseIfStatement()) return ICheckerType.FALSE; // should ignore else if
                  }
              return ICheckerType.TRUE;
          }
          else return ICheckerType.FALSE;
      }
    }
    
    /**
     * Decides whether the body of an if (then part), else, do or switch case ends in a statement
     * that cannot complete normally. Only the last statement of the body is examined, descending
     * into nested ifs, dos and switches.
     */
    private boolean allBranchesTerminate( final IXStatement stmt){
      final int nodeType = stmt.getNodeType();
      final List<IXStatement> stmts = new ArrayList<IXStatement>();

      final IXStatement body; // body to check to determine if all branches terminate
      // For an if, only the then branch is collected here; callers test the else branch
      // separately.
      if (nodeType == IXASTNode.IF_STATEMENT) { // if statement
        body = ((IXIfStatement) stmt).getThenStatement();
      } else if (nodeType == -125) { // else statement
        body = ((IXElseStatement) stmt).getBody(); 
      } else if (nodeType == IXASTNode.DO_STATEMENT) { // do statement
        body = ((IXDoStatement) stmt).getBody(); 
      } else {
        body = null;
      }

      // A block contributes its statements and a switch case its case statements; otherwise the
      // single body statement is used.
      if (body != null && body.getNodeType() == IXASTNode.BLOCK) { // block
        stmts.addAll(( (IXBlock) body).statements());
      } else if (nodeType == IXASTNode.SWITCH_CASE) { // switch case
    		stmts.addAll(((IXSwitchCase) stmt).caseStatements());
      } else {
        stmts.add(body);
      }

      final int size = stmts.size();
      // size < 1 mean no terminate statement in all of branches
      if (size == 0) {
        return false;
      }

      //get last stmt: The outcome of an if then statement without an else block is never normal completion if its Statement cannot complete normally. 
      //Otherwise, the outcome of an if then else statement is normal completion if and only if either the Statement of the if block or the Statement of the else block can complete normally. 
      //A block is able to complete normally if none of the statements in it can complete abruptly, and either it is empty or the last of the statements in it can complete normally.
      final IXStatement lastStmt = stmts.get(size-1);
      final int lastNodeType=lastStmt.getNodeType();

      // statement kinds that terminate the branch
      if((lastNodeType == IXASTNode.BREAK_STATEMENT)
          ||(lastNodeType == IXASTNode.RETURN_STATEMENT)
          ||(lastNodeType == IXASTNode.CONTINUE_STATEMENT)) {
        return true;
      
      } else if (lastNodeType == IXASTNode.IF_STATEMENT) {
        final IXIfStatement ifStmt = (IXIfStatement) lastStmt;
        final IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
        // An if without an else falls through when its condition is false.
        if (elseStmt == null) {
          return false;
        }
        // Both branches must terminate, for example an if that returns and an else that throws.
        if (allBranchesTerminate(ifStmt) && allBranchesTerminate(elseStmt)) {
          return true;
        } else {
          return false;
        }
        
      } else if (lastNodeType == IXASTNode.DO_STATEMENT) {
        // A do statement is judged by its body alone; its condition is not examined. A break or
        // continue ending the body leaves the loop normally.
        return allBranchesTerminate(lastStmt)
            && !hasBreakPath(((IXDoStatement) lastStmt).getBody(), true);
        
      // ret all possible if all cases return
      } else if (lastNodeType == IXASTNode.SWITCH_STATEMENT) { // switch statement
      	// The switch terminates only if no case has a break path, a default case exists, and the
      	// default's own statements terminate. Non-default cases are checked only for break paths.
      	final List<IXSwitchCase> cases = ((IXSwitchStatement) lastStmt).cases();
      	boolean hasDefault = false;
      	
      	for (IXSwitchCase sc : cases) {
      	  // If execution of the Block of a SwitchBlockStatementGroup terminates abruptly because of a break with no label, it is said to complete normally.
          if (hasBreakPath(sc, false)) {
          	return false;
          }
          if (sc.isDefault()) {
            hasDefault = true;
            if(!allBranchesTerminate(sc)) {
              return false;
            }
          }
        }
      	
        // Without a default, a value matching no case skips the switch and completes normally.
        if(!hasDefault) {
        	return false;
        }
        return true;
          
      } else {
        return false;
      }
    }
    
    //check if has break path; with bContinueExits a continue counts too, as for a do body
    private boolean hasBreakPath(IXStatement stmt, boolean bContinueExits) {
      // Only the last statement of the then part, else body, block, case statements or any other
      // statement itself is examined, and nested ifs and blocks are followed.
      final int nodeType = stmt.getNodeType();
      IXStatement block = null;
      final List<IXStatement> stmts = new ArrayList<IXStatement>();
      if (nodeType == IXASTNode.IF_STATEMENT) {
      	block = ((IXIfStatement) stmt).getThenStatement();
      } else if (nodeType == -125) {
      	block = ((IXElseStatement) stmt).getBody();
      } else if (nodeType == IXASTNode.SWITCH_CASE) {
      	stmts.addAll(((IXSwitchCase)stmt).caseStatements());
      } else {
      	block = stmt;
      }

      if (block != null) {
      	if(block.getNodeType() == IXASTNode.BLOCK) {
        	stmts.addAll(((IXBlock)block).statements());
        } else {
        	stmts.add(block);
        }
      }
    
      final int size = stmts.size();
      // no statements means no break path
      if (size == 0) {
        return false;
      }
      
      final IXStatement lastStmt = stmts.get(size-1);
      if(lastStmt.getNodeType() == IXASTNode.BREAK_STATEMENT || (bContinueExits && lastStmt.getNodeType() == IXASTNode.CONTINUE_STATEMENT)) {
      	return true;
      } else if(lastStmt.getNodeType() == IXASTNode.BLOCK) {
      	return hasBreakPath(lastStmt, bContinueExits);
      } else if(lastStmt.getNodeType() == IXASTNode.IF_STATEMENT){
      	final IXIfStatement ifStmt = (IXIfStatement) lastStmt;
      	final IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
      	if (elseStmt == null) {
      		// With no else, only the then branch can supply a break path.
      		return hasBreakPath(ifStmt, bContinueExits);
        }
      	
      	if (hasBreakPath(ifStmt, bContinueExits) || hasBreakPath(elseStmt, bContinueExits)) {
      		return true;
      	} else {
      		return false;
      	}
      } else {
      	return false;
      }
    }
  }

  /**
   * Returns node types of IXASTNode most tightly encapsulating the code which violates the rule.
   *
   * @return the node types most tightly encapsulating the offending code
   */
  protected int[] getHeadNodeTypes(){
    // The rule is rooted at if statements only.
    return IF_STMTS;
  }
  
  /**
   * Sets up the checker and error display and reads the rule option.
   */
  protected void build( final Node head_node){
    head_node.setNodeChecker(new ElseChecker());
    head_node.setErrorDisplay(new ElseError());
    // Read on every build. ElseChecker reads the field at check time, so build must run before
    // checking.
    _bIgnoreElseIfObj = getBooleanStoreValue(IGNORE_ELSE_IF);   
  }

  // types of IXASTNode most tightly encapsulating the if statements
  private static final int[] IF_STMTS = { IXASTNode.IF_STATEMENT };

  public static final boolean DEFAULT_IGNORE_ELSE_IF = true;

  public static final String IGNORE_ELSE_IF = "IGNORE_ELSE_IF";
  private boolean _bIgnoreElseIfObj = false;

  /**
   * Class constructor
   */
  public UES( final JtestRuleTemplate ruleTemplate) {
    super( ruleTemplate);
  }

  /**
   * Reports at the else keyword of the flagged if. The checker only passes ifs that have an else,
   * so elseStmt is non-null here.
   */
  private final class ElseError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors( final List<IXASTNode> nodes, final Node<IXASTNode, IXCompilationUnit> head_node) {
      final IXIfStatement ifStmt = (IXIfStatement) nodes.get( 0);
      final IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
      final JtestError err = new JtestError( getPosition(elseStmt.getElseKeyword()),
          getErrorMessage(1)); 
      return(toJtestErrorArray( err));
    }
  }
}
