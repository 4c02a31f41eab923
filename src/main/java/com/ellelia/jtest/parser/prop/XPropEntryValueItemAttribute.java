/*
 * Holds one attribute of an entry value item as a tree node: an optional name child, an optional
 * value child, the raw attribute text, and flags marking whether it is the first or last attribute
 * of its item. The package-private setters fill it in while the tree is built, and attaching a
 * name or value makes this node their parent. accept visits the name before the value, only when
 * the visitor's visit returns true, and calls endVisit either way.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;

/**
 * Represents one attribute of an entry value item.
 */
public class XPropEntryValueItemAttribute extends XPropNode implements IXPropEntryValueItemAttribute {

  private boolean _isFirstAttribute;
  private boolean _isLastAttribute;
  private String _attributeString;
  private XPropEntryValueItemAttributeName _name;
  private XPropEntryValueItemAttributeValue _value;

  /*
   * This method is used to create an XPropEntryValueItemAttribute node
   */
  XPropEntryValueItemAttribute(int startLine, int startOffset) {
    super(startLine, startOffset);
  }

  @Override
  public int getNodeType() {
    return ENTRY_VALUE_ITEM_ATTRIBUTE;
  }

  void setIsFirstAttribute(final boolean isFirst) {
    _isFirstAttribute = isFirst;
  }

  public boolean isFirstAttribute() {
    return _isFirstAttribute;
  }

  void setIsLastAttribute(final boolean isLast) {
    _isLastAttribute = isLast;
  }

  public boolean isLastAttribute() {
    return _isLastAttribute;
  }

  @Override
  public void accept(XPropVisitor visitor) {
    boolean visitchildren = visitor.visit(this);
    if (visitchildren) {
      acceptChild(visitor, getEntryValueItemAttributeName());
      acceptChild(visitor, getEntryValueItemAttributeValue());
    }
    visitor.endVisit(this);
  }

  void setEntryValueItemAttributeName(final XPropEntryValueItemAttributeName n) {
    // A null name is ignored, so an earlier name stays in place and cannot be cleared this way; a
    // non-null name is linked to this node as parent before it is stored.
    if (n != null) {
      n.setParent(this);
      _name = n;
    }
  }

  @Override
  public XPropEntryValueItemAttributeName getEntryValueItemAttributeName() {
    return _name;
  }

  void setEntryValueItemAttributeValue(final XPropEntryValueItemAttributeValue v) {
    // Same rule as the name: null is skipped and a non-null value gets this node as parent.
    if (v != null) {
      v.setParent(this);
      _value = v;
    }
  }

  @Override
  public XPropEntryValueItemAttributeValue getEntryValueItemAttributeValue() {
    return _value;
  }

  void setAttributeString(final String attributeString) {
    _attributeString = attributeString;
  }

  public String getAttributeString() {
    return _attributeString;
  }

  @Override
  public String toString() {
    // Returns null until setAttributeString has been called.
    return getAttributeString();
  }
}
