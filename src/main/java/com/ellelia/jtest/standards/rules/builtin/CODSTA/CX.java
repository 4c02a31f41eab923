/*
 * Checks if statements and conditional expressions according to a scope option. In ENFORCE scope
 * (0), an if/else whose two branches each hold one statement is reported when both branches assign
 * the same variable with the same operator, or when both return. Each of these two tests has its
 * own option. In AVOID scope (1), every conditional expression is reported. build installs
 * ConditionalChecker and ConditionalError and loads SCOPE, CHECK_ASSIGNMENT and CHECK_RETURN.
 * ConditionalChecker decides which nodes are reported, and ConditionalError builds each error,
 * tagged with the scope.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXStatement;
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
 * Conditional operator rule:
 * ENFORCE:  reports if/else statements whose branches assign the same variable or both return.
 * AVOID:    reports conditional expressions.
 */
public final class CX extends AbstractParameterizedRule {

   private static final int[] HEAD_NODES = new int[]{
      IXASTNode.IF_STATEMENT,
      IXASTNode.CONDITIONAL_EXPRESSION
   };
   
   public static final String CHECK_ASSIGNMENT      = "CHECK_ASSIGNMENT";
   public static final String CHECK_RETURN          = "CHECK_RETURN";
   public static final String AVOID                 = "AVOID";
   public static final String OPT_IF                = "OPT.IF"; //$NON-NLS-1$
   public static final String OPT_IFAS              = "OPT.IFAS"; //$NON-NLS-1$
   public static final String CODSTA_AIC            = "CODSTA.AIC"; //$NON-NLS-1$

   public static final int ENFORCE_INDEX            = 0;
   public static final int AVOID_INDEX              = 1;
   public static final int DEFAULT_SCOPE            = ENFORCE_INDEX;
   public static final boolean DEFAULT_CHECK_ASSIGNMENT    = true;
   public static final boolean DEFAULT_CHECK_RETURN        = true;

   /**
    * 0 is ENFORCE and 1 is AVOID; any other stored value makes check return FALSE for every node.
    */
   private int _intScopeObject = DEFAULT_SCOPE;
   /**
    * Both flags start false and are replaced in build; with both false, ENFORCE scope reports
    * nothing.
    */
   private boolean _bCheckAssignmentObject = false;
   private boolean _bCheckReturnObject = false;

   public CX(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node parseTreeTopNode) {
      parseTreeTopNode.setNodeChecker(new ConditionalChecker());
      parseTreeTopNode.setErrorDisplay(new ConditionalError());
      
      _intScopeObject = getIntStoreValue("SCOPE");
      _bCheckAssignmentObject = getBooleanStoreValue(CHECK_ASSIGNMENT);
      _bCheckReturnObject = getBooleanStoreValue(CHECK_RETURN);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }
   
   
   private final class ConditionalError implements IJavaErrorDisplay {
      @Override
      public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
         IXASTNode errorNode = node.getCurrentJavaNode();
         // An if statement is marked at its if keyword with message 1. Any other reported node can
         // only be a conditional expression from AVOID scope, and it gets message 2 at the whole
         // expression.
         if (errorNode.getNodeType() == IXASTNode.IF_STATEMENT) {
            JtestError error = new JtestError(getPosition(((IXIfStatement)errorNode).getIfKeyword()), getErrorMessage(1));
            // The scope index travels with the marker as a decimal string under the AVOID key.
            error.addExtraMarkerAttribute(AVOID, String.valueOf(_intScopeObject));
            return toJtestErrorArray(error);
         } else {
            JtestError error = new JtestError(getPosition(errorNode), getErrorMessage(2));
            error.addExtraMarkerAttribute(AVOID, String.valueOf(_intScopeObject));
            IFile prefsFile = getFile();
            String tabPolicy = getFormatterSettings().getTabPolicy(prefsFile);
            // With any tab policy other than Tab, the indent is a run of spaces as long as the
            // formatter's indentation size, so 4 gives four spaces. With Tab, the attribute holds
            // a backslash followed by t (two characters), not a tab character.
            if(!"Tab".equals(tabPolicy)){
               int numSpaces = getFormatterSettings().getIndentationSize(prefsFile);
               StringBuffer indent = new StringBuffer();
               for(int i = 0; i < numSpaces; i++){
                  indent.append(' ');
               }
               error.addExtraMarkerAttribute("indent", indent.toString());
            }else{
               error.addExtraMarkerAttribute("indent", "\\t");
            }
            return toJtestErrorArray(error);
         }
      }
   }

   private final class ConditionalChecker implements IJavaNodeChecker {
      @Override
      public CheckType.CType check(Node node, IXASTNode javaNode) {

         // In AVOID scope, every CONDITIONAL_EXPRESSION node is reported with no further test, and
         // IF_STATEMENT nodes give FALSE.
         if(_intScopeObject == AVOID_INDEX){
            if (javaNode.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION){
               return ICheckerType.TRUE;
            }
         }else if (_intScopeObject == ENFORCE_INDEX){
            if (javaNode.getNodeType() == IXASTNode.IF_STATEMENT){
               IXIfStatement ifStatement = (IXIfStatement) javaNode;

               if(ifStatement.getParent() == null){
                  return ICheckerType.FALSE;
               }else if(ifStatement.getParent().getNodeType() == -125){ //else/if statement
                  return ICheckerType.FALSE;
               }

               //must have else 
               IXStatement elseStatement = ifStatement.getElseStatementBody();
               if (elseStatement == null)
                  return ICheckerType.FALSE; //return, no further analysis required


               //each of if & else branch must have a single statement
               IXStatement ifBodyStatement = getSingleStatementWithinBody(ifStatement.getThenStatement());
               // A then branch that is a block of zero or several statements ends the check; a
               // bare statement counts as one.
               if(ifBodyStatement == null)
                  return ICheckerType.FALSE;

               IXStatement elseBodyStatement = getSingleStatementWithinBody(elseStatement);
               if(elseBodyStatement == null)
                  return ICheckerType.FALSE;

               //to report, assignment statement of the same variable, or return statement
               if(_bCheckAssignmentObject){
                  IXAssignment ifAssignment = getAssignmentFromStatement(ifBodyStatement);
                  IXAssignment elseAssignment = getAssignmentFromStatement(elseBodyStatement);
                  if(ifAssignment != null && elseAssignment != null){
                     // For example, if (c) x = 1; else x = 2; is reported, while x = 1 against x
                     // += 2, or x = 1 against y = 2, is not.
                     if(isAssignmentToSameVariable(ifAssignment, elseAssignment)){
                        return ICheckerType.TRUE;
                     }
                  }
               }

               if(_bCheckReturnObject){
                  // Only the node types are compared, so return a; against return; is also
                  // reported.
                  if(ifBodyStatement.getNodeType() == IXASTNode.RETURN_STATEMENT &&
                     elseBodyStatement.getNodeType() == IXASTNode.RETURN_STATEMENT){
                     return ICheckerType.TRUE;
                  }
               }
            }
         }
         return ICheckerType.FALSE;
      }

      private IXAssignment getAssignmentFromStatement(IXStatement statement) {
         // Only an expression statement whose expression is an ASSIGNMENT yields an assignment.
         // Everything else gives null.
         if(statement.getNodeType() == IXASTNode.EXPRESSION_STATEMENT &&
            ((IXExpressionStatement)statement).getExpression().getNodeType() == IXASTNode.ASSIGNMENT){
            return (IXAssignment)((IXExpressionStatement)statement).getExpression();
         }
         return null;
      }

      /**
       * Unwraps a block that holds exactly one statement. An empty or multi-statement block gives
       * null, and any non-block statement, including a nested if, is returned as is.
       */
      private IXStatement getSingleStatementWithinBody(IXStatement bodyStatement) {
         if(bodyStatement.getNodeType() == IXASTNode.BLOCK){
            IXBlock bodyBlock = (IXBlock)bodyStatement;
            if(bodyBlock.statements().size() != 1){
               return null;
            }else{
               return (IXStatement)bodyBlock.statements().get(0);
            }
         }
         return bodyStatement;
      }

      private boolean isAssignmentToSameVariable(IXAssignment firstAssignment, IXAssignment secondAssignment) {
         //make sure operators are the same
         if(!firstAssignment.getOperator().equals(secondAssignment.getOperator())){
            return false;
         }

         // Parentheses are stripped so that (x) = 1 and x = 2 compare their plain names.
         IXExpression firstLhs = firstAssignment.getLeftHandSide().getRidOfParenthesizedExpression();
         IXExpression secondLhs = secondAssignment.getLeftHandSide().getRidOfParenthesizedExpression();

         if(firstLhs instanceof IXName && secondLhs instanceof IXName){
            // Names match by resolved binding rather than by text, so two distinct variables with
            // the same identifier do not match.
            return ((IXName)firstLhs).resolveBinding().equals(((IXName)secondLhs).resolveBinding());
         }
         // Left-hand sides that are not IXName instances after unwrapping give false.
         return false;
      }
   }
}
