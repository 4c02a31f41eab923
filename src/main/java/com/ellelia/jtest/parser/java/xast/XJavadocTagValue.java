/*
 * Represents the value part of a Javadoc tag, holding its text as a plain string alongside any
 * member, method or name references kept by the base element. A visit walks those references, and
 * parse0 records the access and returns the position it was given.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;

/**
 * Class for extended JavadocTagValue.
 */
public class XJavadocTagValue extends XJavadocTagElement implements IXJavadocTagValue {
  public XJavadocTagValue(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    // References are visited only when visit returns true, but endVisit is always called.
    boolean visitChildren = visitor.visit(this);

    if (visitChildren) {
      acceptChildren(visitor, getAllRef(), visit_type);
    }

    visitor.endVisit(this);
  }

  @Override
  public int getNodeType() {
    return -133;
  }

  public final String getValue() {
    return _value;
  }

  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) {
    // No parsing happens here, so callers get back the same position and nothing is consumed.
    traceAccessToRemovedMethod();
    return current_position;
  }

  /**
   * Only the text is stored; the references and location stay as they were.
   */
  public final void setValue(String value) {
    _value = value;
  }

  @Override
  final public String toString() {
    // Returns null until setValue is called.
    return getValue();
  }

  private String _value;
}
