/*
 * Wraps an existing expression used as a method argument, together with its index, and presents it
 * as an expression node of its own. Highlighting, output string, toString and type binding all
 * delegate to the wrapped expression. accept0 and parse1 pass straight through to it. Both fields
 * are fixed at construction.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

/**
 * Pseudo ASTNode used to track argument index for a given XExpression used as a method argument.
 */
public class XMethodArgument extends XExpression implements IXMethodArgument {
  
  /**
   * The argument's position among the method's arguments, as given by the creator.
   */
  private final int _index;
  private final XExpression _expression;
  
  XMethodArgument(final IXAST xast, final XASTNode parent, final XNodeLocation location, final XExpression exp, final int index) {
    super(xast, parent, location);
    _expression = exp;
    _index = index;
    // Clears the need-to-parse flag at creation; parse1 still parses the wrapped expression when
    // it is invoked.
    setNeedtoParse(false);
  }
  
  //====================================================================================================================
  // Begin IXNode interface
  //====================================================================================================================

  @Override
  public int getNodeType() {
    return -138;
  }
  
  //====================================================================================================================
  // Begin IXMethodArgument interface
  //====================================================================================================================

  @Override
  public final XExpression getExpression() {
    return _expression;
  }
  
  public final int getIndex(){
    return _index;
  }
  
  //====================================================================================================================
  // Begin XExpression interface
  //====================================================================================================================

  @Override
  protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor,getExpression(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  @Override
  public String toString() {
    // Delegates to the wrapped expression, which must be non-null.
    return getExpression().toString();
  }
  
  //====================================================================================================================
  // Begin XNode interface
  //====================================================================================================================

  @Override
  RecordPosition parse1(final XJavaResolver resolver, RecordPosition current_position)  throws InvalidSyntaxException {
    // Returns the position after the wrapped expression, so the wrapper adds no tokens of its own.
    current_position = parse(resolver,getExpression(),this,current_position,null,false,false,-1);
    return current_position;
  }
  
  @Override
  public final INodeLocation getHighlightPosition() {
    return getExpression().getHighlightPosition();
  }

  @Override
  public final String getOutputString() {
    return getExpression().getOutputString();
  }
  
  @Override
  public IXTypeBinding resolveTypeBinding() {
    return _expression.resolveTypeBinding();
  }
}
