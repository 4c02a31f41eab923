/*
 * Wraps a JDT prefix expression such as `-x` or `++i`, linking the operator token with its operand
 * node. It mirrors the postfix wrapper with the order reversed. The operator comes first in
 * traversal and parsing, and getFirstNonWhitespaceToken returns it. The operand wrapper and the
 * operator enum are both computed lazily and cached. The XOperator token is null until parse1 or
 * setOperator sets it.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import org.eclipse.jdt.core.dom.PrefixExpression;

public class XPrefixExpression extends XExpression implements IXPrefixExpression, IOperatorAcceptor {

  private XExpression _operand = null;
  private XOperator _xop;
  private Operator _op;

  XPrefixExpression(IXAST ast, XASTNode parent, PrefixExpression prefix) {
    super(ast, parent, prefix);
  }

  public final PrefixExpression getPrefixExpression() {
    return (PrefixExpression) getASTNode();
  }

  @Override
  public int getNodeType() {
    return PREFIX_EXPRESSION;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);

    if (visitChildren) {
      // The operator is visited before the operand, matching source order for a prefix form.
      acceptChild(visitor, getXOperator(), visit_type);
      acceptChild(visitor, getOperand(), visit_type);
    }

    visitor.endVisit(this);
  }

  @Override
  final public Operator getOperator() {
    if (_op == null) {
      // The JDT operator text, for example "!", is converted through toOperator once and then
      // reused.
      _op = Operator.toOperator(getPrefixExpression().getOperator().toString());
    }
    return _op;
  }

  final public XOperator getXOperator() {
    return _xop;
  }

  public void setOperator(XOperator operator) {
    _xop = operator;
  }

  final public XExpression getOperand() {
    initOperand();
    return _operand;
  }

  private void initOperand() {
    if (_operand == null) {
      _operand = (XExpression) getXAST().getXASTNode(this, getPrefixExpression().getOperand());
    }
  }

  @Override
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    String op_str = getOperator().toString();
    // The operator is searched for at the incoming position, before any operand text.
    _xop = XSymbolParser.parseXOperator(resolver, current_position, this, this, op_str);
    // The type binding goes to the token only when the match is valid; on a failed match the token
    // is left without one.
    if (_xop != null && _xop.isValid())
      _xop.setTypeBinding(resolveTypeBinding());
    // The operand parse starts from the same position the operator search used, because the
    // operator call's result is not assigned back to current_position.
    current_position = parse(resolver, getOperand(), this, current_position, null /*token*/, false /*is_first*/, false /*mark_whitespace*/, -1);
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Null when parse1 has not run or matched no operator.
    return _xop;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // Delegates to the operand, so for a nested `-(-x)` the last token comes from the innermost
    // operand's end.
    return getOperand().getLastNonWhitespaceToken();
  }

}
