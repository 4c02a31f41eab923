package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeName;

/**
 * Represents the name of an attribute of an entry value item.
 */
public class XPropEntryValueItemAttributeName extends XPropNode implements IXPropEntryValueItemAttributeName {

  private String _name;

  /*
   * This method is used to create an XPropEntryValueItemAttributeName node
   */
  XPropEntryValueItemAttributeName(int startLine, int startOffset) {
    super(startLine, startOffset);
  }

  @Override
  public int getNodeType() {
    return ENTRY_VALUE_ITEM_ATTRIBUTE_NAME;
  }

  /**
   * This is a leaf node, so the result of visit is ignored and endVisit always follows.
   */
  @Override
  public void accept(XPropVisitor visitor) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  void setEntryValueItemAttributeName(final String n) {
    _name = n;
  }

  public String getEntryValueItemAttributeName() {
    return _name;
  }

  /**
   * Null until the name is set.
   */
  @Override
  public String toString() {
    return _name;
  }
}
