/*
 * Leaf node holding the text of a tag's type as a string, set by setType and returned by getType
 * and toString, which give null before that.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;

/**
 * Class for extended JavadocTagType.
 */
public class XJavadocTagType extends XJavadocTagElement implements IXJavadocTagType {
  private String _type;

  public XJavadocTagType(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  @Override
  public int getNodeType() {
    return -131;
  }

  @Override
  public final String getType() {
    return _type;
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    traceAccessToRemovedMethod();
    return current_position;
  }

  public final void setType(String type) {
    _type = type;
  }

  @Override
  final public String toString() {
    return getType();
  }
}
