package com.ellelia.jtest.parser.api.prop;

/**
 * Physical line node; the start and end flags mark the edges of a comment series, and getLine
 * excludes the line break.
 */
public interface IXPropLine extends IXPropNode {
  
  /**
   * Gets this line. Note that it doesn't include newline node.
   * @return this line.
   */
  String getLine();
  
  /**
   * Checks if this line begins a series of comment lines.
   * @return <code>true</code> if this line begins a series of comment lines.
   */
  boolean isStartLine();
  
  /**
   * Checks if this line ends a series of comment lines.
   * @return <code>true</code> if this line ends a series of comment lines.
   */
  boolean isEndLine();
  
  /**
   * Gets the new line node.
   * @return the new line node.
   */
  IXPropNewLine getNewLine();
}
