/*
 * Wraps a JDT postfix expression such as `i++` and links its operand node with the operator token
 * found in the source. The operand wrapper is looked up on first access and cached. The operator
 * enum is derived from the JDT operator's string form and also cached. parse1 follows source
 * order: it parses the operand first, then looks for the operator symbol at the position after it.
 * For that reason getLastNonWhitespaceToken returns the operator token. The XOperator token is
 * null until parse1 or setOperator assigns it.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import org.eclipse.jdt.core.dom.PostfixExpression;

/**
 * The XPostfixExpression wrapper
 */
public class XPostfixExpression extends XExpression implements IXPostfixExpression, IOperatorAcceptor {

  /**
   * Null until initOperand first runs; afterwards it holds the same wrapper on every call.
   */
  private XExpression _operand = null;
  /**
   * Operator token matched in the source text; null before parsing or when no operator was found.
   */
  private XOperator _xop;
  /**
   * Cached enum form of the JDT operator, filled on the first getOperator call.
   */
  private Operator _op;

  XPostfixExpression(IXAST ast, XASTNode parent, PostfixExpression postfix) {
    super(ast, parent, postfix);
  }

  public final PostfixExpression getPostfixExpression() {
    return (PostfixExpression)getASTNode();
  }

  public int getNodeType() {
    return POSTFIX_EXPRESSION;
  }

  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);

    if (visitChildren) {
      acceptChild(visitor, getOperand(), visit_type);
      acceptChild(visitor, getXOperator(), visit_type);
    }

    visitor.endVisit(this);
  }

  final public Operator getOperator() {
    if (_op == null) {
      // The JDT operator's text, for example "++", is mapped to this package's Operator through
      // toOperator.
      _op = Operator.toOperator(getPostfixExpression().getOperator().toString());
    }
    return _op;
  }
  
  final public XOperator getXOperator() {
    return _xop;
  }
  
  public void setOperator(XOperator operator) {
    _xop = operator;
  }

  final public IXExpression getOperand() {
    initOperand();
    return _operand;
  }
  
  private void initOperand() {
    if (_operand == null) {
      _operand = (XExpression)getXAST().getXASTNode(this, getPostfixExpression().getOperand());
    }
  }

  @Override
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // The operand is parsed first because a postfix operator follows it; the returned position is
    // where the operator search starts.
    current_position = parse(resolver, getOperand(), this, current_position, null /*token*/, false /*is_first*/, false /*mark_whitespace*/,-1);
    String op_str = getOperator().toString();
    // current_position is not reassigned from this call, so the method returns the position
    // reached after the operand.
    _xop = XSymbolParser.parseXOperator(resolver, current_position, this, this, op_str);
    // The operator token is given the type binding of the whole expression, but only when a valid
    // token was matched.
    if (_xop != null && _xop.isValid())
      _xop.setTypeBinding(resolveTypeBinding());
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getOperand().getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // Null if parse1 has not run or found no operator.
    return _xop;
  }

}
