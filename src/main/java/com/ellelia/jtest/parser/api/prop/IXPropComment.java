package com.ellelia.jtest.parser.api.prop;

/**
 * Comment line node of a properties file, opened by # or !. Adjacent comment lines form a block.
 * From the begin node, getConsecutiveComment returns the whole run. A lone comment is not
 * consecutive, and for it the method returns an array holding only itself.
 * getConsecutiveCommentStartLine is 1-based, like the line arguments of the IXPropNode region
 * searches.
 */
public interface IXPropComment extends IXPropNode {
  
  /**
   * Returns consecutive comment nodes. If this comment node is not part of
   * consecutive comment nodes, only returns this comment node. Otherwise
   * returns all consecutive comment nodes started from this comment node. 
   * @return An array of comment nodes.
   */
  IXPropComment[] getConsecutiveComment();
  
  /**
   * Checks if this comment node consists of comment block with two or more continuous comments.
   * @return <code>true</code> if this is a comment block with two or more continuous comments;
   *         otherwise <code>false</code>.
   */
  boolean isConsecutiveComment();
  
  /**
   * Checks if this comment node is the first node in comment block with two or more continuous comments.
   * @return <code>true</code> if this is the first node in comment block with two or more continuous comments;
   *         otherwise <code>false</code>.
   */
  boolean isBeginConsecutiveComment();
  
  /**
   * Gets the 1-based line number of the beginning of consecutive comment. 
   * @return 1-based line number of the beginning of consecutive comment.
   */
  int getConsecutiveCommentStartLine();
  
  /**
   * Checks if this comment node is the last node in comment block with two or more continuous comments.
   * @return <code>true</code> if this is the last node in comment block with two or more continuous comments;
   *         otherwise <code>false</code>.
   */
  boolean isEndConsecutiveComment();
  
  /**
   * Checks if comment is a Parasoft special purpose comment.
   * @return <code>true</code> if comments are comments such as TODOs;
   *         otherwise <code>false</code>.
   */
  boolean isSpecialPurposeComment();
  
  /**
   * Gets the comment symbol. It can be <code>#</code> or <code>!</code>.
   * @return the comment symbol. It can be <code>#</code> or <code>!</code>.
   */
  String getCommentSymbol();
  
  /**
   * Gets the comment body.
   * @return the comment body.
   */
  String getCommentBody();
  
  /**
   * Gets the comment.
   * @return the comment.
   */
  String getComment();
  
  /**
   * Gets the new line node.
   * @return the new line node.
   */
  IXPropNewLine getNewLine();
}
