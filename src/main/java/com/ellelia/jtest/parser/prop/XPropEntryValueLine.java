package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;

/**
 * Represents a line that starts with a value.
 */
public class XPropEntryValueLine extends XPropEntryLine implements IXPropEntryValueLine {

  /*
   * This method is used to create an XPropEntryValueLine node
   */
  XPropEntryValueLine(int startLine, int startOffset) {
    super(startLine, startOffset);
  }

  @Override
  public int getNodeType() {
    return ENTRY_VALUE_LINE;
  }

  /**
   * The separator is visited before the new line, and only when visit returns true. endVisit runs
   * either way, and a null child is passed on as is.
   */
  @Override
  public void accept(XPropVisitor visitor) {
    boolean visitchildren = visitor.visit(this);
    if (visitchildren) {
      acceptChild(visitor, getMultiLineSeparator());
      acceptChild(visitor, getNewLine());
    }

    visitor.endVisit(this);
  }
}
