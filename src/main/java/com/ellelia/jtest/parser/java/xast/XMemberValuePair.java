/*
 * Wraps a JDT MemberValuePair, the name = value entry of an annotation, as a node in this parser's
 * tree. The name and value child nodes are built lazily from the underlying JDT node and cached.
 * The assignment operator between them exists only after parse0 finds it, or after setOperator
 * supplies it. parse0 consumes name, operator and value in source order, and accept0 visits them
 * in the same order. Binding resolution goes through JDT, turns any exception into a null binding,
 * and hands the result to BindingUtil.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.MemberValuePair;

/**
 * @see org.eclipse.jdt.core.dom.MemberValuePair
 */
public class XMemberValuePair extends XASTNode implements IXMemberValuePair, IOperatorAcceptor {
  
  /**
   * Null until parse0 runs or setOperator is called.
   */
  private XOperator _operator;
  private XSimpleName _name = null;
  private XExpression _value = null;
  
  XMemberValuePair(final IXAST ast, final XASTNode parent, final MemberValuePair mvp) {
    super(ast, parent, mvp);
  }
  
  @Override
  public final XOperator getAssignmentOperator() {
    return _operator;
  }

  /**
   * Operator-acceptor callback; parse0 also assigns the field directly with the symbol it parses.
   */
  @Override
  public void setOperator(final XOperator operator) {
    _operator = operator;
  }

  @Override
  public final INodeLocation getHighlightPosition() {
    // Highlighting uses the pair's name, so a name must be present.
    return getPairName().getHighlightPosition();
  }
  
  public final MemberValuePair getMemberValuePair(){
    return (MemberValuePair) getASTNode();
  }
  
  public final XSimpleName getPairName() {
    initName();
    return _name;
  }

  //====================================================================================================================
  // Begin IXMemberValuePair interface
  //====================================================================================================================

  
  @Override
  public final int getNodeType(){
    return MEMBER_VALUE_PAIR;
  }
  
  @Override
  public final String getOutputString() {
    return getPairName().getIdentifier();
  }
  
  @Override
  public final XExpression getValue(){
    // Built on first call from the JDT value expression, then cached.
    initValue();
    return _value;
  }
  
  public final IXMemberValuePairBinding resolveMemberValuePairBinding(){
   // If JDT resolution throws, a null binding is passed on to BindingUtil; the cast assumes
   // BindingUtil yields a member-value-pair binding for this kind.
   return  (IXMemberValuePairBinding)
      BindingUtil.getBinding(getIParserPreferences(),_contextFile,getIMemberValuePairBinding());
  }
  
  //====================================================================================================================
  // Begin End IXNode interface
  //====================================================================================================================
  
  @Override
  protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor,getPairName(),visit_type);
      acceptChild(visitor,getAssignmentOperator(),visit_type);
      acceptChild(visitor,getValue(),visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(final XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    final XSimpleName name = getPairName();
    if (name != null){
      current_position = parse(resolver,name,this,current_position,null,false,false,-1);
    }
    // Looks for the plain assignment operator text between the name and the value.
    _operator = XSymbolParser.parseXOperator(resolver, current_position, this, this, IXAssignment.Operator.ASSIGN.toString());
    final XExpression value = getValue();
    if (value != null){
      // The position after the value is returned as the end of this pair.
      current_position = parse(resolver,value,this,current_position,null,false,false,-1);
    }
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    // The pair starts with its name, so the name is its first token.
    return getPairName();
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // The pair ends with its value's last token, or null when there is no value.
    return getValue() != null ? getValue().getLastNonWhitespaceToken() : null;
  }
  
  @Override
  public IXSimpleName getName() {
    return getPairName();
  }
  
  //====================================================================================================================
  // Begin Private
  //====================================================================================================================
  
  private IMemberValuePairBinding getIMemberValuePairBinding() {
    try {
        // Any exception from JDT resolution is mapped to null rather than propagated.
        return getMemberValuePair().resolveMemberValuePairBinding();
    } catch (final Exception e) {
        return null;
    }
}
  
  private void initName(){
    if (_name == null){
      // Maps the JDT name node to its X node with this pair as parent.
      _name = (XSimpleName)getXAST().getXASTNode(this,getMemberValuePair().getName());
    }
  }
  
  private void initValue(){
    if (_value == null){
      // Maps the JDT value expression to its X node with this pair as parent.
      _value = (XExpression)getXAST().getXASTNode(this,getMemberValuePair().getValue());
    }
  }
}
