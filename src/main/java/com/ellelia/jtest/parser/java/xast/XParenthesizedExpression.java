/*
 * Wraps a JDT ParenthesizedExpression as an XExpression with three children: open parenthesis,
 * inner expression, close parenthesis. The inner expression is looked up lazily from the XAST
 * using the JDT child node. parse1 consumes the three in source order and gives each valid
 * parenthesis the expression's type binding. The comment-aware expression lists are built on first
 * request and cached.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.exception.UnexpectedParseException;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.IParenthesisAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ParenthesizedExpression;

public class XParenthesizedExpression extends XExpression
                                      implements IXParenthesizedExpression, IParenthesisAcceptor {
  private XExpression _expression = null;
  private XParenthesis _openParenthesis;
  private XParenthesis _closeParenthesis;
  private List _expressionWithComment;
  private List _expressionWithCommentAndWhitespaces;

  XParenthesizedExpression( IXAST ast, XASTNode parent, ParenthesizedExpression pexp ) {
    super(ast, parent, pexp);
  }

  public final ParenthesizedExpression getParenthesizedExpression() {
    return (ParenthesizedExpression)getASTNode();
  }

  public int getNodeType() {
    return PARENTHESIZED_EXPRESSION;
  }

  /**
   * endVisit runs even when visit returns false and the children are skipped.
   */
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getOpenParenthesis(), visit_type);
      acceptChild(visitor, getExpression(), visit_type);
      acceptChild(visitor, getCloseParenthesis(), visit_type);
    }
    visitor.endVisit(this);
  }

  public final XParenthesis getOpenParenthesis() {
    return _openParenthesis;
  }

  public final XParenthesis getCloseParenthesis() {
    return _closeParenthesis;
  }

  public void setOpenParenthesis( XParenthesis openParenthesis ) {
    _openParenthesis = openParenthesis;
  }

  /**
   * The open parenthesis must be set first, or this throws after storing the close one. Unlike the
   * block variant, the node location is left unchanged here; only the two parentheses are linked
   * to each other.
   */
  public void setCloseParenthesis( XParenthesis closeParenthesis ) {
    _closeParenthesis = closeParenthesis;
    if (_openParenthesis == null) {
      throw new UnexpectedParseException(MessageFormat.format("Error while processing {0} Corresponding open parenthesis is null! probably invalid token postion!",
                                                              getXCompilationUnit().getFileName()));
    }
    _openParenthesis.setRespondingCloseScope(_closeParenthesis);
    _closeParenthesis.setCorrespondingOpenScope(_openParenthesis);
  }

  public final XExpression getExpression() {
    initExpression();
    return _expression;
  }

  /**
   * Produces the comments before the expression, then the expression itself, then the comments
   * before the close parenthesis. The close parenthesis must already be set, by parse1 or
   * setCloseParenthesis. The list is cached on first call.
   */
  public List getExpressionWithComment() {
    if (_expressionWithComment == null) {
      _expressionWithComment = new ArrayList();
      XExpression exp = getExpression();
      List list = exp.getLeadingCommentList();
      if( list != null && list.size() > 0 ) {
        _expressionWithComment.addAll(list);
      }
      _expressionWithComment.add(exp);
      list = getCloseParenthesis().getLeadingCommentList();
      if( list != null && list.size() > 0 ) {
        _expressionWithComment.addAll(list);
      }
    }
    return _expressionWithComment;
  }

  /**
   * Same layout as getExpressionWithComment, but leading whitespace is kept alongside the
   * comments.
   */
  public final List getExpressionWithCommentAndWhitespaces() {
    if (_expressionWithCommentAndWhitespaces == null) {
      _expressionWithCommentAndWhitespaces = new ArrayList();
      XExpression exp = getExpression();
      List list = exp.getLeadingWhitespaceAndCommentList();
      if( list != null && list.size() > 0 ) {
        _expressionWithCommentAndWhitespaces.addAll(list);
      }
      _expressionWithCommentAndWhitespaces.add(exp);
      list = getCloseParenthesis().getLeadingWhitespaceAndCommentList();
      if( list != null && list.size() > 0 ) {
        _expressionWithCommentAndWhitespaces.addAll(list);
      }
    }
    return _expressionWithCommentAndWhitespaces;
  }

  /**
   * The lookup happens on first use; if it returns null, it is tried again on the next call.
   */
  private void initExpression() {
    if (_expression == null) {
      _expression = (XExpression)getXAST().getXASTNode( this, getParenthesizedExpression().getExpression());
    }
  }

  /**
   * Consumes the open parenthesis, the inner expression and the close parenthesis in that order.
   * Each parenthesis is matched to the open one as its scope.
   */
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
                                                                                throws InvalidSyntaxException {
    _openParenthesis = XSymbolParser.parseXParenthesis( resolver, current_position, this, this, true );
    // The type binding is attached only to a parenthesis that was found and is valid.
    if( _openParenthesis != null && _openParenthesis.isValid() ) {
      _openParenthesis.setTypeBinding( resolveTypeBinding() );
    }

    current_position = parse( resolver, getExpression(), _openParenthesis, current_position, null, false, false, -1 );

    _closeParenthesis = XSymbolParser.parseXParenthesis( resolver, current_position, this, _openParenthesis, false );
    if( _closeParenthesis != null && _closeParenthesis.isValid() ) {
      _closeParenthesis.setTypeBinding( resolveTypeBinding() );
    }

    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return _openParenthesis;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return _closeParenthesis;
  }
}
