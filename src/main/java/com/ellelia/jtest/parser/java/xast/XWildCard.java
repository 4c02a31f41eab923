/*
 * Leaf symbol node for a '?' wildcard. Visiting calls visit and then endVisit and ignores visit's
 * result, because there are no children to descend into. parse0 only records the access and
 * returns the position unchanged, so this node consumes no source text during parsing.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXWildcard;

/**
 * XSymbol representing both WildcardType and Wildcard in ASTNode.
 * WildcardType:
 *  {Annotation} ? [(extends | super) Type]
 *
 * Wildcard:
 *  ?
 *
 */
public class XWildCard extends XSymbol implements IXWildcard {
  public XWildCard(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  @Override
  public int getNodeType() {
    return -127;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    traceAccessToRemovedMethod();
    return current_position;
  }
}
