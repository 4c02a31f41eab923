/*
 * Wraps a JDT instanceof expression as an XAST node, lazily creating the left expression and the
 * right type nodes from the JDT tree. parse1 consumes them in source order: left operand, the
 * "instanceof" keyword, then the type, each starting where the previous one ended. accept0 visits
 * the same three children in the same order. The keyword node is both the highlight position and
 * the output text.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.InstanceofExpression;

public class XInstanceofExpression extends XExpression implements IXInstanceofExpression, ISyntaxKeywordAcceptor {

  XInstanceofExpression(IXAST ast, XASTNode parent, InstanceofExpression instanceof_exp) {
    super(ast, parent, instanceof_exp);
  }

  /**
   * Gets this InstanceofExpression.
   */
  public final InstanceofExpression getInstanceofExpression() {
    return (InstanceofExpression)getASTNode();
  }

  @Override
  public int getNodeType() {
    return INSTANCEOF_EXPRESSION;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
    boolean visitChildren = visitor.visit(this);    
    if(visitChildren) {
      acceptChild(visitor, getLeftOperand(), visitType);
      acceptChild(visitor, getInstanceofKeyword(), visitType);
      acceptChild(visitor, getRightOperand(), visitType);
    }

    visitor.endVisit(this);
  }
  
  /**
   * Gets XSyntaxKeyword for "instanceof".
   */
  @Override
  public final XSyntaxKeyword getInstanceofKeyword() {
    return _instanceofKeyword;
  }

  @Override
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _instanceofKeyword = syntaxKeyword;
  }

  /**
   * Returns the left operand of this instanceof expression.  This is the operand 
   * that appears before the instanceof operator.
   * @return the left operand of this instanceof expression.
   */
  @Override
  public final XExpression getLeftOperand() {
    initLeftOperand();
    return _leftOperand;
  }

  private void initLeftOperand() {
    if(_leftOperand==null) {
      // Created once from the JDT left operand and reused, so later calls return the same node.
      _leftOperand = (XExpression)getXAST().getXASTNode(this, getInstanceofExpression().getLeftOperand());
    }
  }

  /**
   * Returns the right operand of this instanceof expression.  This is the part of  
   * the expression that appears after the instanceof operator.
   * @return the right operand of this instanceof expression.
   */
  @Override
  public final XType getRightOperand() {
    initRightOperand();
    return _rightOperand;
  }

  private void initRightOperand() {
    if(_rightOperand==null) {
      // The right side is a type rather than an expression, so the node is cast to XType.
      _rightOperand = (XType)getXAST().getXASTNode(this, getInstanceofExpression().getRightOperand());
    }
  }

  @Override
  /* package */ RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    current_position = parse(resolver, getLeftOperand(), this, current_position, null, false, false, -1);

    // The keyword must be found after the left operand, because current_position has just moved
    // past it.
    _instanceofKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "instanceof");
    if(_instanceofKeyword!=null && _instanceofKeyword.isValid()) {
      // The keyword is typed with the whole expression's type, which JDT resolves to boolean for
      // instanceof.
      _instanceofKeyword.setTypeBinding(resolveTypeBinding());
    }

    current_position = parse(resolver, getRightOperand(), this, current_position, null, false, false, -1);
    
    return current_position;
  }
  
  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getLeftOperand().getFirstNonWhitespaceToken();
  }
  
  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // For x instanceof List<String> the last token belongs to the type, not to the keyword.
    return getRightOperand().getLastNonWhitespaceToken();
  }
  
  /**
   * Gets position of the "instanceof" keyword.
   */
  @Override
  public final INodeLocation getHighlightPosition() {
    return getInstanceofKeyword().getHighlightPosition();
  }

  @Override
  public final String getOutputString() {
    // Fixed text, whatever the operands are.
    return "instanceof";
  }

  ///////////////////////////////////////////////////////////////////////////////
  // Fields----------------------------------------------------------------
  private XExpression _leftOperand = null;  

  private XType _rightOperand = null;

  /**
   * Set either by parse1 or by the addSyntaxKeyword callback; whichever runs last wins.
   */
  private XSyntaxKeyword _instanceofKeyword;
  
}
