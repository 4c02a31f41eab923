/*
 * Leaf node for a single colon token. It has no children, so visiting calls only visit and
 * endVisit. Its parse step consumes nothing and returns the given position unchanged after the
 * trace call.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXColon;

/**
 * Class that represents a colon found in Java source code.
 */
public class XColon extends XSymbol implements IXColon {

  public XColon(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {   
   super(xast, parent, location, is_set_init_valid);
 }

 @Override
  public int getNodeType() {
    return -110;
  }
  
 @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

 @Override
  protected RecordPosition parse0(final XJavaResolver resolver,
    final RecordPosition current_position) {

    traceAccessToRemovedMethod();
    
    return current_position;
 }

}
