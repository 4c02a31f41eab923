/*
 * Represents the varargs ellipsis token as a symbol node with no children. It records whether it
 * appears in Javadoc, and parsing leaves the position unchanged, since the token's location is
 * supplied at construction.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXVarargs;

public class XVarargs extends XSymbol implements IXVarargs {

  /**
   * Starts false and can only be set to true through setInJavadoc; nothing clears it.
   */
  private boolean _isInJavadoc;

  public XVarargs(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  @Override
  public int getNodeType() {
    return -143;
  }

  public boolean isInJavadoc() {
    return _isInJavadoc;
  }

  void setInJavadoc() {
    _isInJavadoc = true;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // The visit result is ignored because there are no children to descend into.
    visitor.visit(this);
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    return current_position; // no parsing for varargs token
  }
}
