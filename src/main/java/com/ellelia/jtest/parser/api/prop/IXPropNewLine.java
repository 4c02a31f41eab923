package com.ellelia.jtest.parser.api.prop;

/**
 * Line break text stored as found, so files mixing line-ending styles keep each one.
 */
public interface IXPropNewLine extends IXPropNode {
  
  /**
   * Gets the new line node sequence. Result may be <code>\n</code>, <code>\r\n</code>,
   * <code>\r</code>, etc.
   * @return the new line node sequence string.
   */
  public String getNewLine();
}
