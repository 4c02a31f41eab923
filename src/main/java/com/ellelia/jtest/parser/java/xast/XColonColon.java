/*
 * Leaf node for the `::` token, with its own node type code. Visiting calls visit and then
 * endVisit, with no children to descend into.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXColonColon;

/**
 * Class that represents '::'. 
 */
public class XColonColon extends XSymbol implements IXColonColon {
  
  public XColonColon(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  @Override
  public int getNodeType() {
    return -149;
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    visitor.visit(this);
    visitor.endVisit(this);
  }
}
