/*
 * Represents an open or closed parenthesis token as a scope symbol with no children: visiting
 * reports only this node, and parsing consumes no text and returns the position unchanged.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXParenthesis;

public class XParenthesis extends XScopeSymbol implements IXParenthesis {

  public XParenthesis(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_open, boolean is_set_init_valid) {
    super(xast, parent, location, is_open, is_set_init_valid);
  }

  @Override
  public int getNodeType() {
    return -105;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    return current_position;
  }

}
