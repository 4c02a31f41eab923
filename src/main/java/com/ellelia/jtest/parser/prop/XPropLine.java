/*
 * Holds one line of a property file as a node: its raw text, its new line node and a position code
 * saying whether it starts, ends or sits inside the file's line list. The position code is set
 * from outside through setLocType, and isStartLine and isEndLine read it by range.
 */
package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropLine;

/**
 * Represents a line in a property file.
 */
public class XPropLine extends XPropNode implements IXPropLine {

  private int _locType; // -1: start line, 0: middle line, 1: end line

  private String _line; // original line

  private XPropNewLine _newline;

  /*
   * This method is used to create an XPropLine node
   */
  XPropLine(IXPropFile file, int startLine, int startOffset) {
    super(startLine, startOffset);
    setPropertyFile(file);
  }

  @Override
  public int getNodeType() {
    return LINE;
  }

  void setLine(String l) {
    _line = l;
  }

  public String getLine() {
    return _line;
  }

  void setLocType(int type) {
    _locType = type;
  }

  public boolean isStartLine() {
    // Any value at or below -1 counts as a start line and any value at or above 1 as an end line,
    // so one stored value never makes both true.
    if (_locType <= -1) {
      return true;
    }
    return false;
  }

  public boolean isEndLine() {
    if (_locType >= 1) {
      return true;
    }
    return false;
  }

  void setNewLine(XPropNewLine nl) {
    _newline = nl;
  }

  @Override
  public XPropNewLine getNewLine() {
    return _newline;
  }

  @Override
  public String toString() {
    return _line;
  }

  @Override
  public void accept(XPropVisitor visitor) {
    // A line has no children, so the visitor's result is not used and endVisit always follows.
    visitor.visit(this);
    visitor.endVisit(this);
  }

}
