/*
 * Represents a while loop: the while keyword, a parenthesized condition and a body statement. The
 * expression and body are wrapped on first access and cached. parse1 reads the keyword, builds a
 * parenthesized block around the expression, and then parses the block and the body in that order.
 * Visiting follows the same keyword, block, body order. Two cached helper lists put the body's
 * leading comments, or leading whitespace and comments, before a non-block body.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.ILoopStatement;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * WhileStatement:
 * while ( Expression ) Statement
 */
public class XWhileStatement extends XBlockStatement implements ILoopStatement, IXWhileStatement, ISyntaxKeywordAcceptor {
  private XExpression _expression = null;
  private XStatement _body = null;
  private XSyntaxKeyword _whileKeyword;
  private XParenthesizedBlock _parenthesizedScope;
  private List _bodyWithComment;
  private List _bodyWithCommentAndWhitespaces;

  XWhileStatement(IXAST ast, XASTNode parent, WhileStatement wstat) {
    // while (expression) statement
    super(ast, parent, wstat, LOOP_STATEMENT);
  }

  public final WhileStatement getWhileStatement() {
    return (WhileStatement) getASTNode();
  }

  @Override
  public int getNodeType() {
    return WHILE_STATEMENT;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getWhileKeyword(), visit_type);
      acceptChild(visitor, getParenthesizedBlock(), visit_type);
      acceptChild(visitor, getBody(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  public final XSyntaxKeyword getWhileKeyword() {
    return _whileKeyword;
  }

  @Override
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _whileKeyword = syntaxKeyword;
  }

  @Override
  public final XParenthesizedBlock getParenthesizedBlock() {
    // Built here only if parse1 has not already created it; the expression is attached when the
    // block is created.
    if (_parenthesizedScope == null) {
        _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);

        _parenthesizedScope.setExpression(getExpression());
    }

    return _parenthesizedScope;
  }

  @Override
  public final XExpression getExpression() {
    initExpression();
    return _expression;
  }

  private void initExpression() {
    if (_expression==null) {
      _expression = (XExpression)getXAST().getXASTNode(this, getWhileStatement().getExpression());
    }
  }

  @Override
  public final XStatement getBody() {
    initBody();
    return _body;
  }

  /**
   * Built once: the body's leading comments, then the body itself. For a BLOCK body no
   * comments are added. The cached list does not follow later changes to the body.
   */
  public final List getBodyWithComment() {
    // Filled on the first call; later calls return the same list.
    if (_bodyWithComment == null) {
      _bodyWithComment = new ArrayList();
      XStatement while_body = getBody();
      if (while_body.getNodeType() != BLOCK) {
        List list = while_body.getLeadingCommentList();
        if (list != null && list.size()>0)
          _bodyWithComment.addAll(list);
      }
      _bodyWithComment.add(while_body);
    }
    return _bodyWithComment;
  }

  /**
   * Same as getBodyWithComment, but it also keeps the leading whitespace, and again nothing is
   * prepended for a BLOCK body.
   */
  public final List getBodyWithCommentAndWhitespaces() {
    if (_bodyWithCommentAndWhitespaces == null) {
      _bodyWithCommentAndWhitespaces = new ArrayList();
      XStatement while_body = getBody();
      if (while_body.getNodeType() != BLOCK) {
        List list = while_body.getLeadingWhitespaceAndCommentList();
        if (list != null && list.size()>0) {
          _bodyWithCommentAndWhitespaces.addAll(list);
        }
      }
      _bodyWithCommentAndWhitespaces.add(while_body);
    }
    return _bodyWithCommentAndWhitespaces;
  }

  private void initBody() {
    if (_body==null) {
      _body = (XStatement)getXAST().getXASTNode(this, getWhileStatement().getBody());
    }
  }

  @Override
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    _whileKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "while");
    // A new block is created here, replacing any block built earlier by getParenthesizedBlock, and
    // it is placed at the position after the keyword.
    _parenthesizedScope = new XParenthesizedBlock(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, 1, false));
    _parenthesizedScope.setExpression(getExpression());
    
    current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true, -1);
    // The body is parsed from the position returned after the condition block, so the condition
    // must be parsed first.
    current_position = parse(resolver, getBody(), this, current_position, null, false, false, -1);
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return _whileKeyword;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // For a block body this is the block's own last token.
    return getBody().getLastNonWhitespaceToken();
  }
  
  // IXNode
  @Override
  public final INodeLocation getHighlightPosition () {
    // Highlighting points at the 'while' keyword found by parse1.
    return getWhileKeyword().getHighlightPosition();
  }
  // IXNode
  @Override
  public final String getOutputString() {
    return "while";
  }

}
