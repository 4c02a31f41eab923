/*
 * Expression node for an optional qualifier, optional type arguments and a method name, with no
 * argument list. It is built from a location rather than a JDT node, and its parts are injected by
 * the package-private setters before parsing. parse1 consumes the qualifier expression and dot,
 * then any type-argument block, then the name, and accept0 visits the children in that same order.
 * The angle-bracket block is created either by parse1, at the parse position, or lazily by
 * getOptionalAngleBracketBlock, spanning this node's whole location; a flag makes sure it is
 * created at most once. The method binding is only stored, never resolved here.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;

import java.util.List;

/**
 * An almost identical copy of XMethodInvocation but without the method invocation arguments.
 */
public class XMethodAccess extends XExpression implements IXMethodAccess, IDotAcceptor {
  
  /**
   * Set by parse1 or setDot; stays null when there is no qualifier expression.
   */
  private IXDot _dot;
  private IXExpression _expression;
  private IXMethodBinding _methodBinding;
  private IXSimpleName _methodName;
  
  private XAngleBracketBlock _optionalAngleBracketBlock = null;
  /**
   * Raw list handed unchanged to XAngleBracketBlock; null or empty means there are no type
   * arguments.
   */
  private List _typeArguments;
  
  /**
   * Tells apart "not yet computed" and "computed, and there is no block", so the block is built at
   * most once.
   */
  private boolean _optionalAngleBracketBlockSet = false;
  
  XMethodAccess(final IXAST xast, final XASTNode parent, final XNodeLocation location) {
    super(xast, parent, location);
  }

  @Override
  public final IXDot getDot() {
    return _dot;
  }
  
  @Override
  public final IXExpression getExpression() {
    return _expression;
  }
  
  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // Starts at the qualifier's first token when there is one, otherwise at the name's.
    return getExpression() != null ? getExpression().getFirstNonWhitespaceToken() : getName().getFirstNonWhitespaceToken();
  }
  
  @Override
  public final INodeLocation getHighlightPosition() {
    return getName().getHighlightPosition();
  }
  
  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    return getName().getLastNonWhitespaceToken();
  }
  
  @Override
  public final IXSimpleName getName() {
    return _methodName;
  }
  
  //====================================================================================================================
  // Begin IXMethodAccess interface
  //====================================================================================================================
  
  @Override
  public int getNodeType() {
    return -122;
  }
  
  @Override
  public final XAngleBracketBlock getOptionalAngleBracketBlock() {
    // Once the flag is set, the cached result is returned even if it is null, so setTypeArguments
    // must run before the first call.
    if (_optionalAngleBracketBlockSet == true){
      return _optionalAngleBracketBlock;
    }
    _optionalAngleBracketBlockSet = true;
    final List types = typeArguments();
    // For example, two type arguments give a block covering this node's full start and length; a
    // null or empty list leaves the block null.
    if (types != null && types.size() > 0){
      final XNodeLocation location = getLocation(); 
      _optionalAngleBracketBlock = 
        new XAngleBracketBlock(getXAST(),this,new XNodeLocation(location.getStartPosition(),location.getLength()),types);
    }
    return _optionalAngleBracketBlock;
  }
  
  @Override
  public final String getOutputString() {
    return getName().getIdentifier();
  }

  @Override
  public boolean isCreatedFromMethodInvocation(){
    // Always true for this node type.
    return true;
  }
  
  public final IXMethodBinding resolveMethodBinding(){
    // Returns whatever setMethodBinding stored, or null if it was never set.
    return _methodBinding;
  }
  
  @Override
  public void setDot(final XDot dot) {
    _dot = dot;
  }
  
  //====================================================================================================================
  // Begin IXExpression interface
  //====================================================================================================================
  
  @Override
  public final String toString() {
    // Empty when there is no qualifier expression; otherwise the qualifier's text, a dot, then the
    // name's toString.
    String ret = "";
    final IXExpression exp = getExpression();
    if (exp != null){
      ret += exp.toString() + "." + getName().toString();
    }
    return ret;
  }
  
  public final List typeArguments(){
    return _typeArguments;
  }
  
  //====================================================================================================================
  // Begin XMethodAccess interface
  //====================================================================================================================
  final void setExpression(final XExpression exp) {
    _expression = exp;
  }
  
  final void setMethodBinding(final IXMethodBinding mb){
    _methodBinding = mb;
  }
  
  final void setName(final IXSimpleName name) {
    _methodName = name;
  }
  
  final void setTypeArguments(final List type_args){
    _typeArguments = type_args;
  }
  
  //====================================================================================================================
  // Begin XExpression interface
  //====================================================================================================================
  
  @Override
  protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor,getExpression(),visit_type);
      acceptChild(visitor,getDot(),visit_type);
      acceptChild(visitor,getOptionalAngleBracketBlock(),visit_type);
      acceptChild(visitor, getName(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  @Override
  protected RecordPosition parse1(final XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    // The qualifier and its dot are parsed only when an expression was injected; otherwise parsing
    // starts at the type arguments or the name.
    if (getExpression() != null){
      current_position = parse(resolver,getExpression(),this,current_position,null,false,false,-1);
      _dot = XSymbolParser.parseXDot(resolver, current_position, this, this);
      // Only a dot that is an XASTNode and marked valid gets the qualifier's type binding; any
      // other dot is left as parsed.
      if (_dot instanceof XASTNode && ((XASTNode)_dot).isValid()) {
        // if the dot is found, go ahead and set the expression's type binding as the dot's type binding.
        _dot.setTypeBinding(getExpression().resolveTypeBinding());
      }
    }
    
    final List types = typeArguments();
    if (types != null && types.size() > 0){
      // A width-one location at the next parse position; the block is built here and not by the
      // getter, so it starts where parsing currently is.
      final XNodeLocation xNodeLocation = new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, 1, false); // min width
      _optionalAngleBracketBlock = 
        new XAngleBracketBlock(getXAST(), this, xNodeLocation,types);
      // Marks the block as created, so getOptionalAngleBracketBlock returns this parsed block
      // instead of building one over the whole node.
      _optionalAngleBracketBlockSet = true;
      current_position = parse(resolver,getOptionalAngleBracketBlock(),this,current_position,null,false,true,-1);
    }
    // The name is parsed last and must have been set through setName.
    current_position = parse(resolver,getName(),this,current_position,null,false,false,-1);
    return current_position;
  }
}
