package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropMultiLineSeparator;

/**
 * Represents a multi-line separator in a multi-line entry value.
 */
public class XPropMultiLineSeparator extends XPropNode implements IXPropMultiLineSeparator {

  // MEMBERS ///////////////////////////////////////////////////////////////////
  private String _separator;

  // CONSTRUCTION & INITIALIZATION /////////////////////////////////////////////
  /*
   * This method is used to create an XPropMultiLineSeparator node
   */
  XPropMultiLineSeparator(IXPropFile file, int startLine, int startOffset) {
    super(startLine, startOffset);
    setPropertyFile(file);
  }

  // MANIPULATORS //////////////////////////////////////////////////////////////
  void setSeparator(String sep) {
    _separator = sep;
  }

  // ACCESSORS /////////////////////////////////////////////////////////////////
  public String getSeparator() {
    return _separator;
  }

  /*
   * Any separator other than a plain backslash separates value items.
   */
  public boolean isValueItemSeparator() {
    // Only an exact single backslash continues the same item. Any other string, including null
    // when no separator was set, starts a new value item.
    return !"\\".equals(getSeparator());
  }

  @Override
  public int getNodeType() {
    return MULTI_LINE_SEPARATOR;
  }

  @Override
  public void accept(XPropVisitor visitor) {
    visitor.visit(this);
    visitor.endVisit(this);
  }

  /**
   * Null until setSeparator is called.
   */
  @Override
  public String toString() {
    return _separator;
  }
}
