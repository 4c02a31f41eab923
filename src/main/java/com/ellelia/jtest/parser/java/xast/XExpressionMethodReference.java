/*
 * Wraps a JDT ExpressionMethodReference, the form expr::name, and exposes its qualifier expression
 * and method name as child nodes. Each child is created lazily from the JDT node. Visitors see the
 * children in source order: the expression, the double colon, an optional angle-bracket block,
 * then the name.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXSimpleName;

import org.eclipse.jdt.core.dom.ExpressionMethodReference;

public class XExpressionMethodReference extends XMethodReference implements IXExpressionMethodReference {

  /**
   * These fields are volatile so that the double-checked creation in the getters gives other
   * threads a fully built child.
   */
  private volatile XExpression _expression;
  private volatile XSimpleName _name;

  XExpressionMethodReference(IXAST ast, XASTNode parent, ExpressionMethodReference methodRef) {
    super(ast, parent, methodRef);
  }

  @Override
  public int getNodeType() {
    return EXPRESSION_METHOD_REFERENCE;
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {

    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      // This order follows the source text, so a visitor tracking positions sees the tokens left
      // to right.
      acceptChild(visitor, getExpression(), visit_type);
      acceptChild(visitor, getColonColon(), visit_type);
      acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
      acceptChild(visitor, getName(), visit_type);
    }
    visitor.endVisit(this);
  }

  /**
   * The child is created on first call under a lock on this node and reused after that. It is
   * registered with this node as its parent.
   */
  @Override
  public IXExpression getExpression() {
    if (_expression == null) {
      synchronized (this) {
        if (_expression == null) {
          _expression = (XExpression) getXAST().getXASTNode(this, ((ExpressionMethodReference) getASTNode()).getExpression());
        }
      }
    }
    return _expression;
  }

  /**
   * Uses the same locked, create-once pattern as getExpression.
   */
  @Override
  public IXSimpleName getName() {
    if (_name == null) {
      synchronized (this) {
        if (_name == null) {
          _name = (XSimpleName) getXAST().getXASTNode(this, ((ExpressionMethodReference) getASTNode()).getName());
        }
      }
    }
    return _name;
  }

}
