/*
 * Holds the part of a super method invocation before its argument list: the optional qualifier and
 * dot, the super keyword, a dot, optional type arguments and the method name. It is always created
 * from an invocation, which passes in the name, type arguments, qualifier and both bindings
 * already resolved, so this node keeps them instead of reading a JDT node. parse1 walks the tokens
 * in source order, creating the keyword, dots and bracket block and attaching bindings to them.
 * accept0 visits them in the same order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISuperKeywordAcceptor;

import java.util.List;

/**
 * Access part of a super method invocation: the optional qualifier with its dot, the
 * <code>super</code> keyword, the dot, optional type arguments and the method name.
 */
public class XSuperMethodAccess extends XExpression implements IXSuperMethodAccess, ISuperKeywordAcceptor, IDotAcceptor {

  /**
   * Simple name for this expression.
   */
  private final XSimpleName _methodName;

  /**
   * List of type arguments for this expression.  
   */
  private final List _typeArguments;

  /**
   * Optional qualifier of the super keyword. May be <code>null</code>.
   */
  private final XName _optionalQualifier;

  /**
   * Binding of the method which this expression references.
   */
  private final IXMethodBinding _methodBinding;
  
  /**
   * Dot used between super keyword and simple name. 
   */
  private XDot _dot;
  
  /**
   * Starts as whatever XFactory builds from the type arguments; parse1 replaces it with a new
   * block only when the list is non-empty.
   */
  private XAngleBracketBlock _optionalAngleBracketBlock;

  /**
   * Dot used between the optional qualifier and the super keyword.
   * May be <code>null</code>.
   */
  private XDot _optionalDot = null;
  
  /**
   * Set by parse1 or setSuperKeyword; until then getFirstNonWhitespaceToken returns null when
   * there is no qualifier.
   */
  private XSuperKeyword _superKeyword;

  XSuperMethodAccess(IXAST xast, XASTNode parent, XNodeLocation location, XSimpleName xSimpleName, List<IXType> typeArguments, XName qualifier, IXMethodBinding methodBinding, IXTypeBinding typeBinding) {
    super(xast, parent, location);
    _methodName = xSimpleName;
    _typeArguments = typeArguments;
    _optionalQualifier = qualifier;
    _methodBinding = methodBinding;
    setResolveTypeBinding(typeBinding);
    _optionalAngleBracketBlock = XFactory.createBracketBlock(this, _typeArguments);
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    final boolean children = visitor.visit(this);
    if (children) {
      if (getQualifier() != null) {
        acceptChild(visitor, getQualifier(), visit_type);
        acceptChild(visitor, getOptionalDot(), visit_type);
      }
      acceptChild(visitor, getSuperKeyword(), visit_type);
      acceptChild(visitor, getDot(), visit_type);
      // The bracket block is visited between the dot and the name, which is where type arguments
      // appear in super.<T>m().
      acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
      acceptChild(visitor, getSimpleName(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  @Override
  public final XDot getDot() {
    return _dot;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getQualifier() != null ? getQualifier().getFirstNonWhitespaceToken() : _superKeyword;
  }
  
  @Override
  public final INodeLocation getHighlightPosition() {
    return getSimpleName().getHighlightPosition();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return getSimpleName().getLastNonWhitespaceToken();
  }

  public final XSimpleName getSimpleName() {
    return _methodName;
  }

  @Override
  public int getNodeType() {
    return -123;
  }

  @Override
  public final XAngleBracketBlock getOptionalAngleBracketBlock() {
    return _optionalAngleBracketBlock;
  }

  @Override
  public final XDot getOptionalDot() {
    return _optionalDot;
  }

  @Override
  public final String getOutputString() {
    return getSimpleName().getIdentifier();
  }

  @Override
  public final XName getQualifier() {
    return _optionalQualifier;
  }

  @Override
  public final XSuperKeyword getSuperKeyword() {
    return _superKeyword;
  }
  
  /**
   * This access is always created from a super method invocation.
   */
  @Override
  public boolean isCreatedFromMethodInvocation() {
    return true;
  }
  
  @Override
  protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    if (getQualifier() != null) {
      current_position = parse(resolver, getQualifier(), this, current_position, null, false, false, -1);
      _optionalDot = XSymbolParser.parseXDot(resolver, current_position, this, this);
      if (_optionalDot != null && _optionalDot.isValid()) {
        // Unlike the super keyword and the second dot, the dot after the qualifier takes the
        // qualifier's type binding and binding rather than this expression's.
        _optionalDot.setTypeBinding(getQualifier().resolveTypeBinding());
        _optionalDot.setBinding(getQualifier().resolveBinding());
      }
    }
    _superKeyword = XKeywordParser.parseXSuperKeyword(resolver, current_position, this, this, getQualifier());
    if (_superKeyword != null && _superKeyword.isValid()) {
      _superKeyword.setTypeBinding(resolveTypeBinding());
      _superKeyword.setMethodBinding(resolveMethodBinding());
    }
    // The second dot is built one character long at the next position and parsed against '.'. Both
    // bindings are set first, and an invalid dot is then discarded, leaving getDot null.
    _dot = new XDot(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, ".".length(), true), false);
    current_position = parse(resolver, getDot(), this, current_position, ".", false, false, -1);
    _dot.setTypeBinding(resolveTypeBinding());
    _dot.setMethodBinding(resolveMethodBinding());
    if (!_dot.isValid()) {
      _dot = null;
    }
    
    List params = typeArguments();
    // For super.<String>m() the list has one entry, so a block is created with a length-1 start
    // location at the next position and parsed before the name. For an empty or null list this
    // step is skipped.
    if (params != null && params.size() > 0) {
      XNodeLocation bracket_start_loc = new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, 1, false);
      _optionalAngleBracketBlock = new XAngleBracketBlock(getXAST(), this, bracket_start_loc, params);
      current_position = parse(resolver, getOptionalAngleBracketBlock(), this, current_position, null, false, true, -1);
    }
    
    current_position = parse(resolver, getSimpleName(), this, current_position, null, false, false, -1);
    return current_position;
  }

  /**
   * This method will resolve the binding associated with the method which
   * this expression references.
   */
  public final IXMethodBinding resolveMethodBinding() {
    // Returns the binding passed in by the invocation; nothing is resolved here.
    return _methodBinding;
  }

  @Override
  public void setDot(XDot dot) {
    // With a qualifier, two dots arrive in source order. For Outer.super.m the first call stores
    // the dot after Outer, and the second shifts it to _optionalDot before storing the dot after
    // super.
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
  public String toString() {
    // Builds Outer.super.m or super.m from the qualifier's and the name's string forms; type
    // arguments are left out.
    String opt_qualifier = "";
    if (getQualifier() != null) {
      opt_qualifier = getQualifier().toString() + ".";
    }
    return opt_qualifier + "super" + "." + getSimpleName();
  }

  public final List typeArguments() {
    return _typeArguments;
  }

  @Override
  public IXSimpleName getName() {
    return getSimpleName();
  }
}
