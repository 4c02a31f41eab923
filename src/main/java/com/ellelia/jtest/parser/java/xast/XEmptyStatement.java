/*
 * Represents an empty statement, a lone semicolon, by wrapping a JDT EmptyStatement. Its only
 * child is the semicolon, which is also its first and last token. The semicolon is set through
 * setSemiColon or by parse0, which calls traceAccessToRemovedMethod and then reads the semicolon
 * at the current position.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;

import org.eclipse.jdt.core.dom.EmptyStatement;

public class XEmptyStatement extends XStatement implements IXEmptyStatement, ISemiColonAcceptor { 
  private XSemiColon _semiColon = null;
  
  XEmptyStatement(IXAST ast, XASTNode parent, EmptyStatement empty) 
  {
    super(ast, parent, empty);
  }
  
  public EmptyStatement getEmptyStatement() 
  {
    // Casts the wrapped node, which the constructor received as an EmptyStatement.
    return (EmptyStatement)getASTNode();
  }
  
  public int getNodeType() 
  {
    return EMPTY_STATEMENT;
  }
  
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) 
  {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren)
    {
      acceptChild(visitor, getSemiColon(), visit_type);
    } 
    visitor.endVisit(this);
  }
  
  public final XSemiColon getSemiColon() 
  { 
    return this._semiColon;
  }

  public void setSemiColon(XSemiColon semicolon) 
  { 
    this._semiColon = semicolon;
  }
  
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    this
      ._semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
    
    // The position is returned as given; only the semicolon node is recorded.
    return current_position;
  }
  
  public IXASTNode getFirstNonWhitespaceToken() {
    return this._semiColon;
  }
  
  public IXASTNode getLastNonWhitespaceToken() {
    return this._semiColon;
  }
  
  public final String getOutputString() {
    return "empty statement";
  }
}
