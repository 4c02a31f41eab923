/*
 * Tests whether an expression's text appears in a tree. Each visited AST node's toString is
 * compared with the target's, and a match sets the flag that isFound reports; CLP applies this to
 * if conditions.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;

/**
 * Helper class to see if an expression exists in an if statement
 */
class ExpressionVisitor extends SimpleXASTVisitor
{
  private boolean _found;
  private final IXExpression _exp;

  ExpressionVisitor(IXExpression e)
  {
    _exp = e;
    _found = false;
  }

  public boolean checkNode(final IXNode node)
  {
    if(node instanceof IXASTNode)
    {
      final IXASTNode xastnode = (IXASTNode) node;
      // Matching is by text, so equal text in a different place also counts.
      if(_exp.toString().equals(xastnode.toString()))
      {
        _found = true;
        return false;
      }
    }
    return true;
  }

  final boolean isFound()
  {
    return _found;
  }

}
