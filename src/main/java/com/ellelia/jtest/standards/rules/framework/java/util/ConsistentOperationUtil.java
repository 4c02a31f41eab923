package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;

import java.util.List;

public final class ConsistentOperationUtil
{

  private ConsistentOperationUtil()
  {
    // do nothing    
  }
  
  /**
   * Returns the method invocation or super method invocation that is the expression
   * (or the left operand of the infix expression) of the first statement in the method body,
   * if that statement is an expression statement, an if statement or a while statement.
   * @param methodDeclaration the method declaration to check
   * @return the found invocation, or <code>null</code> if there is none
   */
  public static IXExpression getFirstMethod(IXMethodDeclaration methodDeclaration)
  {
    IXBlock body = methodDeclaration.getBody();
    // A method without a body, or with an empty body, yields null.
    if( body != null )
    {
      List<IXStatement> statements = body.statements();
      if( statements.size() > 0 )
      {
        IXStatement firstStatement = statements.get(0);
        IXExpression firstExpression = null;

        // expression statement
        if (firstStatement.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) 
        {
          firstExpression = ((IXExpressionStatement) firstStatement).getExpression().getRidOfParenthesizedExpression();
        }
        // if statement
        else if (firstStatement.getNodeType() == IXASTNode.IF_STATEMENT)
        {
          firstExpression = ((IXIfStatement) firstStatement).getExpression().getRidOfParenthesizedExpression();
        }
        // while statement
        else if (firstStatement.getNodeType() == IXASTNode.WHILE_STATEMENT)
        {
          firstExpression = ((IXWhileStatement) firstStatement).getExpression().getRidOfParenthesizedExpression();
        }

        // Statements other than expression, if and while statements, such as return or for, leave
        // this null.
        if (firstExpression == null)
        {
        	return null;
        }
        
        // If the expression is an infix expression, then consider its left operand
        if (firstExpression.getNodeType() == IXASTNode.INFIX_EXPRESSION) 
        {
          // Only one level is unwrapped. A left operand that is itself an infix expression is not
          // descended into, so it fails the check below and null is returned.
          firstExpression = ((IXInfixExpression) firstExpression).getLeftOperand().getRidOfParenthesizedExpression();
        }
        
        // method invocation or super method invocation
        if (firstExpression.getNodeType() == IXASTNode.METHOD_INVOCATION ||
            firstExpression.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) 
        {     
          // The invocation itself is returned, never the enclosing statement or infix expression.
          return firstExpression;
        }
      }
    }
    return null;
  }
}
