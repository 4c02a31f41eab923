/*
 * Models a Java enhanced for loop by wrapping a JDT EnhancedForStatement. It resolves the
 * parameter, the iterated expression and the body eagerly at construction, adjusts the parameter's
 * start against the source text, and builds a parenthesized block that holds the parameter and the
 * expression. The for keyword arrives through addSyntaxKeyword, and parse1 consumes nothing.
 * Visiting goes keyword, parenthesized block, then body.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.EnhancedForStatement;

public class XEnhancedForStatement extends XBlockStatement implements IXEnhancedForStatement, ISyntaxKeywordAcceptor { 
  /**
   * Field initializers run after the super constructor call and before the constructor body. The
   * wrapped JDT node is therefore already stored here, and the parameter exists before the
   * constructor body reads it to adjust its location.
   */
  private final XSingleVariableDeclaration _parameter = initParameter();
  private final XExpression _expression;
  private final XStatement _body;
  private XSyntaxKeyword _forKeyword;
  private final XParenthesizedBlock _parenthesizedScope;
  
  XEnhancedForStatement(IXAST ast, XASTNode parent, EnhancedForStatement for_stat) 
  {
    super(ast, parent, for_stat, LOOP_STATEMENT);
    fixPositionBug();
    this._expression = initExpression();
    this._body = initBody();
    // The block is created after the expression is resolved, so getExpression hands it a resolved
    // node.
    this._parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(), 
        this);
    this._parenthesizedScope.setEnhancedForParameter(getParameter());
    this._parenthesizedScope.setExpression(getExpression());
  }
  
  private void fixPositionBug() {
	  // Only when the parameter starts before the statement: scan from the statement start to the
	  // first '(' and stop at the first non-whitespace character after it. Example: statement at
	  // 10, text "for (  Object o : xs)". The '(' is at 14 and 'O' at 17, so the start becomes 17,
	  // and with end 25 the length is 9.
	  if (_parameter.getStartPosition() < getStartPosition()) {
		  // we are going to scan the source code to find the start of parameter part
		  String content = getXAST().getContent();
		  int braceIndex = getStartPosition();
		  /*
		   * Example:
		   *   for (\n /// this is a comment \n\n FINAL Object obj : getters())...
		   */
		  boolean bBraceFound = false;
		  for (; braceIndex < content.length(); braceIndex++) {
			  if (content.charAt(braceIndex) == '(') {
				  bBraceFound = true;
			  } else if (bBraceFound && !Character.isWhitespace(content.charAt(braceIndex))) {
				  break;
			  }
		  }
		  int correctStartPosition = braceIndex;
		  // The end position is inclusive, which is why the length adds 1.
		  int correctLen = _parameter.getEndPosition() - correctStartPosition + 1;
		  _parameter.setLocation(new XNodeLocation(correctStartPosition, correctLen));
	  }
  }
  
  public final EnhancedForStatement getEnhancedForStatement() 
  {
    return (EnhancedForStatement)getASTNode();
  }
  
  public final int getNodeType() 
  {
    return ENHANCED_FOR_STATEMENT;
  }
  
  public final XSingleVariableDeclaration getParameter() 
  {
    return this._parameter;
  }
  
  private XSingleVariableDeclaration initParameter() 
  {
    // Reads the wrapped node through getEnhancedForStatement, which works here because the super
    // constructor has already stored it.
    return (XSingleVariableDeclaration)getXAST().getXASTNode(this, getEnhancedForStatement().getParameter());
  }
  
  public final XExpression getExpression() 
  {
    return this._expression;
  }
  
  private XExpression initExpression() 
  {
    return (XExpression)getXAST().getXASTNode(this, getEnhancedForStatement().getExpression());
  }
  
  public final XStatement getBody() 
  {
    return this._body;
  }
  
  /**
   * Built on the first call and then reused. A non-block body contributes its leading comments
   * before itself, while a block body stands alone.
   */
  private List<IXASTNode> _bodyWithComment;
  
  public final List<IXASTNode> getBodyWithComment() {
    if (this._bodyWithComment == null) {
      this._bodyWithComment = new ArrayList<IXASTNode>();
      XStatement for_body = getBody();
      if (for_body.getNodeType() != BLOCK) {
        List<XNonJavadocComment> list = for_body.getLeadingCommentList();
        if (list != null && list.size() > 0)
          this._bodyWithComment.addAll(list); 
      } 
      this._bodyWithComment.add(for_body);
    } 
    return this._bodyWithComment;
  }
  
  private List<IXASTNode> _bodyWithCommentAndWhitespaces;
  
  public final List<IXASTNode> getBodyWithCommentAndWhitespaces() {
    if (this._bodyWithCommentAndWhitespaces == null) {
      this._bodyWithCommentAndWhitespaces = new ArrayList<IXASTNode>();
      XStatement for_body = getBody();
      if (for_body.getNodeType() != BLOCK) {
        List<IXASTNode> list = for_body.getLeadingWhitespaceAndCommentList();
        if (list != null && list.size() > 0)
          this._bodyWithCommentAndWhitespaces.addAll(list); 
      } 
      this._bodyWithCommentAndWhitespaces.add(for_body);
    } 
    return this._bodyWithCommentAndWhitespaces;
  }
  
  private XStatement initBody() {
    return (XStatement)getXAST().getXASTNode(this, getEnhancedForStatement().getBody());
  }
  
  public final XSyntaxKeyword getForKeyword() 
  {
    return this._forKeyword;
  } 
  
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) 
  {
    this._forKeyword = syntaxKeyword;
  }
  
  public final XParenthesizedBlock getParenthesizedBlock() 
  {
    return this._parenthesizedScope;
  }
  
  
  /**
   * This and getOutputString both dereference the for keyword, so addSyntaxKeyword must have been
   * called first.
   */
  public final INodeLocation getHighlightPosition() {
    return getForKeyword().getHighlightPosition();
  }
  
  public final String getOutputString() {
    return getForKeyword().getKeyword();
  }
  
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) 
  {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getForKeyword(), visit_type);
      // Visited in source order: keyword, parentheses, then body.
      acceptChild(visitor, getParenthesizedBlock(), visit_type);
      acceptChild(visitor, getBody(), visit_type);
    } 
    visitor.endVisit(this);
  }
  
  public IXASTNode getFirstNonWhitespaceToken() {
    return this._forKeyword;
  }
  
  public IXASTNode getLastNonWhitespaceToken() {
    // The body follows the parentheses, so the loop's last token is the body's last token.
    return getBody().getLastNonWhitespaceToken();
  }

  /**
   * The keyword comes from addSyntaxKeyword and the parameter, expression, body and block come
   * from the constructor, so parsing consumes nothing and returns the position unchanged.
   */
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException { 
    return current_position; 
  }

}
