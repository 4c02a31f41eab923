/*
 * Represents a single dot symbol: a leaf node with a fixed node type that visits only itself and
 * whose parse step consumes nothing, returning the position it was given.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXDot;

public class XDot extends XSymbol implements IXDot {
  
  public XDot(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) 
  {
    super(xast, parent, location, is_set_init_valid);
  }
  
  public int getNodeType() 
  {
    return -108;
  }
  
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) 
  {
    visitor.visit(this);
    visitor.endVisit(this);
  }
  
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    return current_position;
  }
}
