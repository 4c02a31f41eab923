package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemName;

/**
 * Represents the name of an entry value item.
 */
public class XPropEntryValueItemName extends XPropNode implements IXPropEntryValueItemName {

  private String _name;

  /*
   * This method is used to create an XPropEntryValueItemName node
   */
  XPropEntryValueItemName(int startLine, int startOffset) {
    super(startLine, startOffset);
  }

  @Override
  public int getNodeType() {
    return ENTRY_VALUE_ITEM_NAME;
  }

  /**
   * This is a leaf node, so the result of visit is ignored and endVisit always follows.
   */
  @Override
  public void accept(XPropVisitor visitor) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  void setEntryValueItemName(final String n) {
    _name = n;
  }

  public String getEntryValueItemName() {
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
