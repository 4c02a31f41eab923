/*
 * Represents a question-mark symbol as a leaf node with no children. Its node type is a fixed
 * negative constant rather than one of the named type constants. parse0 calls
 * traceAccessToRemovedMethod and returns the position unchanged.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXQMark;

/**
 * XQMark leaf
 */
public class XQMark extends XSymbol implements IXQMark {

  public XQMark(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  @Override
  public int getNodeType() {
    return -111;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // Visit result ignored since there are no children to descend into.
    visitor.visit(this);
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    traceAccessToRemovedMethod();
    return current_position;
  }
}
