/*
 * Wraps a JDT ExpressionStatement, an expression followed by a semicolon. The expression child is
 * created lazily from the JDT node. The semicolon is known only after parse0 runs or setSemiColon
 * is called. Until then getSemiColon and getLastNonWhitespaceToken return null. The visitor walks
 * the expression and then the semicolon.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;

import org.eclipse.jdt.core.dom.ExpressionStatement;

public class XExpressionStatement extends XStatement implements IXExpressionStatement, ISemiColonAcceptor {

  /**
   * Filled by initExpression the first time getExpression is called.
   */
  private XExpression   _expression = null;
  /**
   * Set by parse0 or setSemiColon; it stays null before either runs.
   */
  private XSemiColon _semiColon;

  XExpressionStatement(IXAST ast, XASTNode parent, ExpressionStatement expstat) {
    super(ast, parent, expstat);
  }

  public final ExpressionStatement getExpressionStatement() {
    return (ExpressionStatement) getASTNode();
  }

  @Override
  public int getNodeType() {
    return EXPRESSION_STATEMENT;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getExpression(), visit_type);
      acceptChild(visitor, getSemiColon(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  public final XSemiColon getSemiColon() {
    return _semiColon;
  }

  @Override
  public void setSemiColon(XSemiColon semiColon) {
    _semiColon = semiColon;
  }

  @Override
  public final XExpression getExpression() {
  	initExpression();
    return _expression;
  }

  /**
   * The child is looked up through the owning tree with this node as parent, and a non-null result
   * is reused afterwards.
   */
  private void initExpression() {
    if (_expression == null) {
      _expression = (XExpression) getXAST().getXASTNode(this, getExpressionStatement()
                                                                    .getExpression());
    }
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver,
                                  RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    // The expression is parsed first, so the position has moved past it before the semicolon is
    // searched for.
    XExpression exp = getExpression();
    if (exp != null) {
      current_position = parse(resolver, exp, this, current_position,
                               null, false, false, -1);
    }
    // The semicolon is sought at the position reached after the expression, and it is kept so it
    // can act as the last token.
    _semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
    return current_position;
  }

	@Override
	public IXASTNode getFirstNonWhitespaceToken() {
		// The statement begins with its expression, so the first token comes from it; with no
		// expression there is no first token.
		return getExpression() != null ? getExpression()
				.getFirstNonWhitespaceToken() : null;
	}

	@Override
	public IXASTNode getLastNonWhitespaceToken() {
		return _semiColon;
	}
}
