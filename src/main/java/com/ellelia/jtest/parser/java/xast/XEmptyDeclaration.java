/*
 * Represents a stray semicolon among body declarations, as a node whose only child is that
 * semicolon. parse1 reads the semicolon at the current position and returns the position it was
 * given. The semicolon is both the first and the last token, so both are null until parsing or
 * setSemiColon has run.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;

public class XEmptyDeclaration extends XBodyDeclaration implements IXEmptyDeclaration, ISemiColonAcceptor 
{
  private XSemiColon _semiColon = null;
  
  public XEmptyDeclaration(IXAST xast, XASTNode parent, XNodeLocation location) 
  {
    super(xast, parent, location);
  }
  
  public int getNodeType() 
  {
    return -136;
  }
  
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) 
  {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getSemiColon(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  public final XSemiColon getSemiColon() 
  {
    return this._semiColon;
  }
  
  public void setSemiColon(XSemiColon semiColon) 
  {
    this._semiColon = semiColon;
  }
  
  final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    this
      ._semiColon = XSymbolParser.parseXSemiColon(resolver, current_position, this, this, false);
    return current_position;
  }
  
  /**
   * Returns the full location unchanged; no Javadoc part is cut from it.
   */
  protected XNodeLocation getLocationWithoutJavadoc() {
    return getLocation();
  }
  
  public IXASTNode getFirstNonWhitespaceToken() {
    return this._semiColon;
  }
   
  public IXASTNode getLastNonWhitespaceToken() {
    return this._semiColon;
  }
  
  public String toString() {
    return "EmptyDeclaration[;]";
  }
  
  public final String getOutputString() {
    return ";";
  }
}
