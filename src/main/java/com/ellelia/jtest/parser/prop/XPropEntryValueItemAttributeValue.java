package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttributeValue;

/**
 * Represents the value of an attribute of an entry value item.
 */
public class XPropEntryValueItemAttributeValue extends XPropNode implements IXPropEntryValueItemAttributeValue {

  private String _value;

  /*
   * This method is used to create an XPropEntryValueItemAttributeValue node
   */
  XPropEntryValueItemAttributeValue(int startLine, int startOffset) {
    super(startLine, startOffset);
  }

  @Override
  public int getNodeType() {
    return ENTRY_VALUE_ITEM_ATTRIBUTE_VALUE;
  }

  /**
   * This is a leaf node, so the result of visit is ignored and endVisit always follows.
   */
  @Override
  public void accept(XPropVisitor visitor) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  void setEntryValueItemAttributeValue(final String v) {
    _value = v;
  }

  public String getEntryValueItemAttributeValue() {
    return _value;
  }

  /**
   * Null until the value is set.
   */
  @Override
  public String toString() {
    return _value;
  }
}
