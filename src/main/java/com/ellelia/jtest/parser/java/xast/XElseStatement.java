/*
 * Models the else part of an if statement as a node built from a location rather than from a JDT
 * node; it holds the else keyword and a body statement. When the body is an if statement, both
 * this node and that if node are flagged as else-if, and the flag drives getOutputString. Parsing
 * reads the else keyword and then the body, and visiting follows the same order, skipping any null
 * child. The leading comment and whitespace lists for a non-block body are built lazily and
 * cached.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

public class XElseStatement extends XBlockStatement implements IXElseStatement, ISyntaxKeywordAcceptor 
{
  private XSyntaxKeyword _elseKeyword = null;
  private XStatement _body = null;
  /**
   * Set only by setBody or parse1 when the body is an if statement, and never reset to false.
   */
  private boolean _isElseIf = false;
  
  XElseStatement(IXAST xast, XASTNode parent, XNodeLocation location) 
  {
    super(xast, parent, location, COND_STATEMENT);
  }
  
  final void setBody(XStatement body) 
  {
    this._body = body;
    // An IF_STATEMENT body is cast to XIfStatement, and both nodes are marked else-if, which
    // makes getOutputString return "else if". A null body is accepted here, but toString,
    // getBodyWithComment and getLastNonWhitespaceToken dereference it.
    if (body != null && body.getNodeType() == IF_STATEMENT) {
      setIsElseIf(true);
      
      ((XIfStatement)body).setIsElseIf(true);
    } 
  }
  
  public final XStatement getBody() 
  {
    return this._body;
  }
  
  /**
   * Cached with double-checked locking: the volatile read skips the lock once the list exists, and
   * the synchronized initializer checks again so the list is built only once.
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
      XStatement else_stat = getBody();
      // As in the other statements, a BLOCK body contributes no leading comments.
      if (else_stat.getNodeType() != BLOCK) {
        List<XStatement> list = else_stat.getLeadingCommentList();
        if (list != null && list.size() > 0)
          bodyWithComment.addAll(list); 
      } 
      bodyWithComment.add(else_stat);
      // Published only when complete, so readers outside the lock never see a half-built list.
      this._bodyWithComment = bodyWithComment;
    } 
  }
  
  private volatile List<XStatement> _bodyWithCommentAndWhitespaces = null;
  
  public final List<XStatement> getBodyWithCommentAndWhitespaces() 
  {
    if (this._bodyWithCommentAndWhitespaces == null)
      initBodyWithCommentAndWhitespaces(); 
    return this._bodyWithCommentAndWhitespaces;
  }
  
  private synchronized void initBodyWithCommentAndWhitespaces() 
  {
    if (this._bodyWithCommentAndWhitespaces == null) {
      List<XStatement> bodyWithCommentAndWhitespaces = new ArrayList<XStatement>();
      XStatement else_stat = getBody();
      if (else_stat.getNodeType() != BLOCK) {
        List<XStatement> list = else_stat.getLeadingWhitespaceAndCommentList();
        if (list != null && list.size() > 0)
          bodyWithCommentAndWhitespaces.addAll(list); 
      } 
      bodyWithCommentAndWhitespaces.add(else_stat);
      this._bodyWithCommentAndWhitespaces = bodyWithCommentAndWhitespaces;
    } 
  }
  
  public final XSyntaxKeyword getElseKeyword() 
  {
    return this._elseKeyword;
  }
  
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) 
  {
    this._elseKeyword = syntaxKeyword;
    
    // Moves this node's start to the keyword's start, then recomputes its line numbers from the
    // resolver so they match the new start.
    getLocation().setStartPosition(syntaxKeyword.getStartPosition(), true);
    getLocation().forceUpdateLines(getXAST().getResolver());
  }
  
  private void setIsElseIf(boolean is_elseif) 
  {
    this._isElseIf = is_elseif;
  }
  
  public final boolean isElseIfStatement() 
  {
    return this._isElseIf;
  }
  
  public int getNodeType() 
  {
    return -125;
  }
  
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) 
  {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      // Each child is null-checked before accept, so a missing keyword or body is skipped and
      // endVisit still runs.
      XASTNode child = getElseKeyword();
      if (child != null)
        child.accept(visitor, visit_type, IXNode.ALL_AREA); 
      child = getBody();
      if (child != null)
        child.accept(visitor, visit_type, IXNode.ALL_AREA); 
    } 
    visitor.endVisit(this);
  }
  
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    XStatement body = getBody();
    // Repeats the else-if marking from setBody, so the flags match whatever body is present when
    // parsing starts.
    if (body != null && body.getNodeType() == IF_STATEMENT) {
      setIsElseIf(true);
      
      ((XIfStatement)body).setIsElseIf(true);
    } 
    this._elseKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "else");
    // The body is parsed from the current position, and the advanced position goes back to the
    // caller.
    current_position = parse(resolver, getBody(), this, current_position, null, false, false, -1);
    return current_position;
  }
  
  public IXASTNode getFirstNonWhitespaceToken() {
    return this._elseKeyword;
  }
  
  public IXASTNode getLastNonWhitespaceToken() {
    // Delegates to the body, so the else ends at the body's last token.
    return getBody().getLastNonWhitespaceToken();
  }
  
  public String toString() {
    return (new StringBuilder("else ")).append(getBody().toString()).toString();
  }
  
  public final INodeLocation getHighlightPosition() {
    return getElseKeyword().getHighlightPosition();
  }
  
  public final String getOutputString() {
    if (isElseIfStatement()) {
      return "else if";
    }
    return "else";
  }
}
