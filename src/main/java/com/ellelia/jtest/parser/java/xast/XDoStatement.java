/*
 * Models a Java do-while loop as a node that wraps an Eclipse JDT DoStatement, and resolves its
 * body and condition lazily through the owning tree's getXASTNode. parse1 walks the source in
 * order: the do keyword, the body, the while keyword, a parenthesized block holding the condition,
 * then the semicolon. accept0 visits the children in that same order. The body lists with leading
 * comments or whitespace are built once on demand and cached. The first and last tokens, the do
 * keyword and the semicolon, are set only once parse1 or the acceptor methods have run.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.ILoopStatement;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.DoStatement;

public class XDoStatement extends XBlockStatement implements ILoopStatement, IXDoStatement, ISyntaxKeywordAcceptor, ISemiColonAcceptor 
{
  private XExpression _expression = null;
  private XStatement _body = null;
  private XSyntaxKeyword _doKeyword = null;
  private XSyntaxKeyword _whileKeyword = null;
  private XSemiColon _semiColon = null;
  /**
   * Holds the condition inside its parentheses. The getter creates it if it is missing, and parse1
   * replaces it with one placed right after the body.
   */
  private XParenthesizedBlock _parenthesizedScope = null;
  
  XDoStatement(IXAST ast, XASTNode parent, DoStatement dostat) 
  {
    super(ast, parent, dostat, LOOP_STATEMENT);
  }
  
  public final DoStatement getDoStatement() 
  {
    return (DoStatement)getASTNode();
  }
  
  public int getNodeType() 
  {
    return DO_STATEMENT;
  }
  
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) 
  {
    // When visit returns false the children are skipped, but endVisit is still called.
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getDoKeyword(), visit_type);
      acceptChild(visitor, getBody(), visit_type);
      acceptChild(visitor, getWhileKeyword(), visit_type);
      acceptChild(visitor, getParenthesizedBlock(), visit_type);
      acceptChild(visitor, getSemiColon(), visit_type);
    } 
    visitor.endVisit(this);
  }
  
  public final XSyntaxKeyword getDoKeyword() 
  {
    return this._doKeyword;
  }
  
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) 
  {
    // Any keyword other than "do" is stored as the while keyword, so callers should pass only the
    // two keywords this statement has.
    if ("do".equals(syntaxKeyword.getKeyword())) {
      this._doKeyword = syntaxKeyword;
    } else {
      this._whileKeyword = syntaxKeyword;
    } 
  }
  
  public final XSyntaxKeyword getWhileKeyword() 
  {
    return this._whileKeyword;
  }
  
  public final XSemiColon getSemiColon() 
  {
    return this._semiColon;
  }
  
  public void setSemiColon(XSemiColon semiColon) 
  {
    this._semiColon = semiColon;
  }
  
  public final XExpression getExpression() 
  {
    initExpression();
    return this._expression;
  }
  
  private void initExpression() 
  {
    // The JDT condition is resolved on first use and cached; if the lookup yields null, the next
    // call tries again.
    if (this._expression == null)
      this._expression = (XExpression)getXAST().getXASTNode(this, getDoStatement().getExpression()); 
  }
  
  public final XStatement getBody() 
  {
    initBody();
    return this._body;
  }
  
  /**
   * The volatile field and the synchronized initializer give one-time lazy construction: readers
   * check without locking, and the initializer checks again under the lock.
   */
  private volatile List<XStatement> _bodyWithComment = null;
  
  public final List<XStatement> getBodyWithComment() 
  {
    if (this._bodyWithComment == null)
      initBodyWithComment(); 
    return this._bodyWithComment;
  }
  
  private synchronized void initBodyWithComment() 
  {
    if (this._bodyWithComment == null) {
      List<XStatement> bodyWithComment = new ArrayList<XStatement>();
      XStatement do_body = getBody();
      // A BLOCK body gets no leading comments. Any other body follows its leading
      // comments, so the list is in source order and always ends with the body.
      if (do_body.getNodeType() != BLOCK) {
        List<XStatement> list = do_body.getLeadingCommentList();
        if (list != null && list.size() > 0)
          bodyWithComment.addAll(list); 
      } 
      bodyWithComment.add(do_body);
      // The list is assigned only after it is complete, so a thread that reads the volatile field
      // without the lock never sees a partial list.
      this._bodyWithComment = bodyWithComment;
    } 
  }
  
  private volatile List<XStatement> _bodyWithCommentAndWhitespaces = null;
  
  public final List<XStatement> getBodyWithCommentAndWhitespaces() 
  {
    if (this._bodyWithCommentAndWhitespaces == null)
      initBodyWithCommentsAndWhitespaces(); 
    return this._bodyWithCommentAndWhitespaces;
  }
  
  private synchronized void initBodyWithCommentsAndWhitespaces() 
  {
    if (this._bodyWithCommentAndWhitespaces == null) {
      List<XStatement> bodyWithCommentAndWhitespaces = new ArrayList<XStatement>();
      XStatement do_body = getBody();
      if (do_body.getNodeType() != BLOCK) {
        List<XStatement> list = do_body.getLeadingWhitespaceAndCommentList();
        if (list != null && list.size() > 0)
          bodyWithCommentAndWhitespaces.addAll(list); 
      } 
      bodyWithCommentAndWhitespaces.add(do_body);
      this._bodyWithCommentAndWhitespaces = bodyWithCommentAndWhitespaces;
    } 
  }
  
  private void initBody() 
  {
    if (this._body == null)
      this._body = (XStatement)getXAST().getXASTNode(this, getDoStatement().getBody()); 
  }
  
  public final XParenthesizedBlock getParenthesizedBlock() 
  {
    // Created on first request when parse1 has not already installed a block, and filled with the
    // condition from getExpression.
    if (this._parenthesizedScope == null) {
      this._parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), this);
      this._parenthesizedScope.setExpression(getExpression());
    } 
    return this._parenthesizedScope;
  }
  
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    this._doKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "do");
    // Parsing the body advances current_position, and the while keyword is then read from the
    // advanced position.
    current_position = parse(resolver, getBody(), this, current_position, null, false, false, -1);
    this
      ._whileKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "while");
    // Installed before the parse call, so getParenthesizedBlock returns this node instead of
    // creating one through XFactory; it sits at the position that follows the body.
    this._parenthesizedScope = new XParenthesizedBlock(getXAST(), this, new XNodeLocation(current_position
          .getNextPosition(), false, current_position.getNextPosition(), false, 1, false));
    this._parenthesizedScope.setExpression(getExpression());
    current_position = parse(resolver, getParenthesizedBlock(), this, current_position, null, false, true, -1);
    // The semicolon is read last, after the condition block, which matches the source order of a
    // do-while.
    this
      ._semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
    return current_position;
  }
  
  public IXASTNode getFirstNonWhitespaceToken() {
    return this._doKeyword;
  }
  
  public IXASTNode getLastNonWhitespaceToken() {
    return this._semiColon;
  }
  
  /**
   * This dereferences the do keyword, so parse1 or addSyntaxKeyword must have set it first.
   */
  public final INodeLocation getHighlightPosition() {
    return getDoKeyword().getHighlightPosition();
  }
  
  public final String getOutputString() {
    return "do-while";
  }
}
