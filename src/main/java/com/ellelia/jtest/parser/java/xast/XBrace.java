/*
 * Scope symbol node for a single brace, built from a location and an open or close flag, with a
 * fixed node type. Visitors see it as a leaf. parse0 reads no input: it calls
 * traceAccessToRemovedMethod and returns the given position.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXBrace;

public class XBrace
  extends XScopeSymbol
  implements IXBrace
{
  
  public XBrace( IXAST xast,
                 XASTNode parent,
                 XNodeLocation location,
                 boolean is_open,
                 boolean is_set_init_valid )
  {
    super( xast, parent, location, is_open, is_set_init_valid );
  }

  public int getNodeType()
  {
    return -104;
  }

  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    visitor.visit( this );
    visitor.endVisit( this );
  }

  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
  {
    traceAccessToRemovedMethod();
    return current_position;
  }
}// end class XBrace
