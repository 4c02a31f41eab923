/*
 * Represents a JDT SuperFieldAccess such as Outer.super.x as an expression node whose source
 * tokens are the optional qualifier and its dot, the super keyword, a dot and the field name. The
 * constructor fetches the qualifier and name nodes from the JDT node through the XAST. parse1 then
 * moves the record position across the tokens in source order, creating the keyword and dots and
 * giving them this expression's type binding. accept0 visits the children in that same order, and
 * the acceptor setters let the keyword and dots be supplied from outside.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISuperKeywordAcceptor;

import org.eclipse.jdt.core.dom.SuperFieldAccess;

/**
 * {@link IXSuperFieldAccess} implementation.
 */
public class XSuperFieldAccess extends XExpression implements IXSuperFieldAccess, ISuperKeywordAcceptor, IDotAcceptor {

  /**
   * Optional qualifier of the super keyword. May be <code>null</code>.
   */
  private final XName _optionalQualifier;
  /**
   * Name of the field.
   */
  private final XSimpleName _fieldName;
  
  /**
   * Dot between the qualifier and super; null when there is no qualifier or when no dot was parsed
   * there.
   */
  private XDot _optionalDot;
  /**
   * Dot between super and the field name; parse1 sets it back to null if the parsed token is not
   * valid.
   */
  private XDot _dot;
  /**
   * Filled by parse1 or setSuperKeyword; until then getFirstNonWhitespaceToken returns null for an
   * unqualified access.
   */
  private XSuperKeyword _superKeyword;
  
  XSuperFieldAccess(IXAST ast, XASTNode parent, SuperFieldAccess sfaccess) {
    super(ast, parent, sfaccess);
    _optionalQualifier = (XName)getXAST().getXASTNode(this, getSuperFieldAccess().getQualifier());
    _fieldName = (XSimpleName)getXAST().getXASTNode(this, getSuperFieldAccess().getName());
  }
  
  /**
   * Returns the ASTNode for this object.
   * @return ASTNode
   */
  public final SuperFieldAccess getSuperFieldAccess() {
    return (SuperFieldAccess)getASTNode();
  }
  
  @Override
  public int getNodeType() {
    return SUPER_FIELD_ACCESS;
  }
  
  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    final boolean children = visitor.visit(this);
    if (children) {
      // The qualifier and its dot are visited only together and ahead of the keyword, matching the
      // order in which parse1 reads them.
      if (getQualifier() != null) {
        acceptChild(visitor, getQualifier(), visit_type);
        acceptChild(visitor, getOptionalDot(), visit_type);
      }
      acceptChild(visitor, getSuperKeyword(), visit_type);
      acceptChild(visitor, getDot(), visit_type);
      acceptChild(visitor, getSimpleName(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  @Override
  public final XDot getOptionalDot() {
    return _optionalDot;
  }

  @Override
  public final XDot getDot() {
    return _dot;
  }

  @Override
  public void setDot(XDot dot) {
    // With a qualifier, two calls arrive in source order. For Outer.super.x the first stores the
    // dot after Outer, and the second moves it to _optionalDot and stores the dot before x.
    // Without a qualifier a single call leaves _optionalDot untouched.
    if (_dot != null) {
      _optionalDot = _dot;
    }
    
    _dot = dot;
  }

  @Override
  public void setSuperKeyword(XSuperKeyword superKeyword) {
    _superKeyword = superKeyword;
  }

  @Override
  public final XSuperKeyword getSuperKeyword() {
    return _superKeyword;
  }

  @Override
  public final XName getQualifier() {
    return _optionalQualifier;
  }

  public final XSimpleName getSimpleName() {
    return _fieldName;
  }
  
  @Override
  RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    if (getQualifier() != null) {
      // The qualifier is parsed first so that current_position sits just after it when the dot
      // following it is read.
      current_position = parse(resolver, getQualifier(), this, current_position, null, false, false, -1);
      _optionalDot = XSymbolParser.parseXDot(resolver, current_position, this, this);
      if (_optionalDot != null && _optionalDot.isValid()) {
        _optionalDot.setTypeBinding(resolveTypeBinding());
      }
    }
    _superKeyword = XKeywordParser.parseXSuperKeyword(resolver, current_position, this, this, getQualifier());
    if (_superKeyword != null && _superKeyword.isValid()) {
      _superKeyword.setTypeBinding(resolveTypeBinding());
    }
    // The dot is placed one character long at the next position and then parsed with '.' as the
    // expected text. Its binding is set before the validity check, and an invalid dot is then
    // dropped.
    _dot = new XDot(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, ".".length(), true), false);
    current_position = parse(resolver, getDot(), this, current_position, ".", false, false, -1);
    _dot.setTypeBinding(resolveTypeBinding());
    if (!_dot.isValid()) {
      _dot = null;
    }
    // The field name is parsed last, so the returned position lies just past it.
    current_position = parse(resolver, getSimpleName(), this, current_position, null, false, false, -1);
    return current_position;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getQualifier() != null ? getQualifier().getFirstNonWhitespaceToken() : _superKeyword;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IXASTNode getLastNonWhitespaceToken() {
      return getSimpleName().getLastNonWhitespaceToken();
  }  

  /**
   * {@inheritDoc}
   */
  @Override
  public final INodeLocation getHighlightPosition() {
    return getSimpleName().getHighlightPosition();
  }

  /**
   * Returns identifier of the name.
   * @return the name as a string
   */
  @Override
  public final String getOutputString() {
    return getSimpleName().getIdentifier();
  }
  
  @Override
  public IXSimpleName getName() {
    return getSimpleName();
  }
  
}
