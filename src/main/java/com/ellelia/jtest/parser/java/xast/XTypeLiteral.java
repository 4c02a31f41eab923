/*
 * Wraps a class literal such as String.class, whose children in source order are the type, a dot
 * and the class keyword. parse1 parses them in that order: the type is parsed as a child node,
 * then the dot and keyword are found by symbol and keyword parsers that receive this node as
 * acceptor and so can call setDot and addSyntaxKeyword. Both tokens are tagged with the literal's
 * resolved type binding. The type wrapper is created lazily on first access.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.TypeLiteral;

/**
 * Wrapper class for <code>org.eclipse.jdt.core.dom.TypeLiteral</code>, an AST node that
 * represents a type literal.
 */
public class XTypeLiteral extends XExpression implements IXTypeLiteral, ISyntaxKeywordAcceptor, IDotAcceptor {
  /**
   * Null until getType first runs initType, which wraps the JDT type with this literal as parent.
   */
  private XType _type = null;
  private XDot _dot;
  private XSyntaxKeyword _classKeyword;

  XTypeLiteral(IXAST ast, XASTNode parent,  TypeLiteral typeliteral) {
    super(ast, parent, typeliteral);
  }

  public final TypeLiteral getTypeLiteral() {
    return (TypeLiteral)getASTNode();
  }

  @Override
  public int getNodeType() {
    return TYPE_LITERAL;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if(visitChildren) {
      acceptChild(visitor, getType(), visit_type);
      // Visit order matches the source order: type, dot, class.
      acceptChild(visitor, getDot(), visit_type);
      acceptChild(visitor, getClassKeyword(), visit_type);
    }

    visitor.endVisit(this);
  }

  @Override
  public final XDot getDot() {
    return _dot;
  }

  @Override
  public final XSyntaxKeyword getClassKeyword() {
    return _classKeyword;
  }

  @Override
  public void setDot(XDot dot) {
    _dot = dot; 
  }

  @Override
  public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
    _classKeyword = syntaxKeyword;
  }

  @Override
  public final XType getType() {
    initType();
    return _type;
  }
  
  private void initType() {
    if(_type == null) {
      _type = (XType)getXAST().getXASTNode(this, getTypeLiteral().getType());
    }
  }

  @Override
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    //1. Parse node type
    XType xType = getType();
    current_position = parse(resolver, xType, this, current_position, null, false, false, -1);
    
    _dot = XSymbolParser.parseXDot(resolver, current_position, this, this);
    // A dot that is missing or not valid gets no binding.
    if(_dot != null && _dot.isValid()) {
      _dot.setTypeBinding(resolveTypeBinding());
    }

    //2. Parse "class" keyword
    _classKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this, this, "class");
    // Like the dot, the class keyword is only tagged with the binding when it was found and is
    // valid.
    if(_classKeyword != null && _classKeyword.isValid()) {
      _classKeyword.setTypeBinding(resolveTypeBinding());
    }

    return current_position;
  }
  
  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getType().getFirstNonWhitespaceToken();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // The literal ends with its class keyword, which is null until parse1 has run.
    return _classKeyword;
  }

  @Override
  public final String getOutputString() {
    // Only the type's text is returned, e.g. "String" for String.class, without the trailing
    // ".class".
    return getType().toString();
  }
}
