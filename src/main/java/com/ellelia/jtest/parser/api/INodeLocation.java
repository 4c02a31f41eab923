package com.ellelia.jtest.parser.api;

/**
 * Indicates node location in the source file.
 */
public interface INodeLocation {

  /**
   * Returns the line number for the element representing the source code for a node
   * with regard to the original file.
   * 
   * @return the start line for a node
   */
  public int getStartLine();

  /**
   * Returns the column number of the first character of the source code for a
   * node with regard to the original file if the node has actual source code,
   * or zero if it does not.
   * 
   * @return the start column for a node
   */
  public int getStartLineOffset();

  /**
   * Returns the line number for the element representing the source code for a node
   * with regard to the original file.
   * 
   * @return the end line for a node
   */
  public int getEndLine();

  /**
   * Returns the column number of the last character of the source code for a
   * node with regard to the original file if the node has actual source code,
   * or zero if it does not.
   * 
   * @return the end column for a node
   */
  public int getEndLineOffset();
}
