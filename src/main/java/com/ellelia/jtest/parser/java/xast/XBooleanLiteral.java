/*
 * Leaf expression node wrapping a JDT BooleanLiteral. Its value comes straight from the wrapped
 * node, visiting reaches no children, and parse1 reads no input, returning the given position
 * unchanged.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;

import org.eclipse.jdt.core.dom.BooleanLiteral;

public class XBooleanLiteral
  extends XExpression
  implements ILeaf,ITokenOnLine,IXBooleanLiteral
{
  
  XBooleanLiteral( IXAST ast, XASTNode parent, BooleanLiteral bool_literal )
  {
    super( ast, parent, bool_literal );
  }
  
  public final BooleanLiteral getBooleanLiteral()
  {
    return (BooleanLiteral)getASTNode();
  }

  public int getNodeType()
  {
    return BOOLEAN_LITERAL;
  }
  
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    // A leaf node, so the return value of visit is not used.
    visitor.visit( this );
    visitor.endVisit( this );
  }

  public final boolean booleanValue()
  {
    return getBooleanLiteral().booleanValue();
  }
  
  final RecordPosition parse1( XJavaResolver resolver, RecordPosition current_position )
  {
    return current_position;
  }
  
  
}
