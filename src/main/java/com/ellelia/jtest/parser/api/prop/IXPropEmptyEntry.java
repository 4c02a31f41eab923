package com.ellelia.jtest.parser.api.prop;

/**
 * Line holding no key or value; its line break is a separate IXPropNewLine node.
 */
public interface IXPropEmptyEntry extends IXPropNode {
  
  /**
   * Gets the body of empty entry.
   * @return the body of empty entry.
   */
  String getBody();
  
  /**
   * Gets the new line node.
   * @return the new line node.
   */
  IXPropNewLine getNewLine();
}
