package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNewLine;

/**
 * Represents a new line in a property file.
 */
public class XPropNewLine extends XPropNode implements IXPropNewLine {

  private String _newline;

  /*
   * This method is used to create an XPropNewLine node
   */
  XPropNewLine(IXPropFile file, int startLine, int startOffset) {
    super(startLine, startOffset);
    setPropertyFile(file);
  }

  @Override
  public int getNodeType() {
    return NEWLINE;
  }

  void setNewLine(String nl) {
    _newline = nl;
  }

  public String getNewLine() {
    return _newline;
  }

  @Override
  public String toString() {
    return _newline;
  }

  /**
   * After this node, the visitor also visits the line the new line starts on, and the cast
   * requires that node to be an XPropLine. XPropFile.accept visits a last node's end line directly
   * only when no new line exists.
   */
  @Override
  public void accept(XPropVisitor visitor) {
    visitor.visit(this);

    // visit the line this new line belongs to
    XPropLine line = (XPropLine) getStartLineNode();
    if (line != null) {
      acceptChild(visitor, line);
    }

    visitor.endVisit(this);
  }
}
