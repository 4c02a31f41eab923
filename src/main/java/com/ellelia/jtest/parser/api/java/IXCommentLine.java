package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * One physical line of a comment. getNewLine is never null, so the last line in a file ends with
 * an EOF marker instead of a line break.
 */
public interface IXCommentLine extends IXASTNode {

  /**
   * Returns a line as a string object.
   *
   * @return content from begin to end of line or comment line
   */
  String getLineContent();

  /**
   * Each line contains (but not always) new line.
   * New lines can be for example: \r \n or \r\n. Last line can end with EOF (End Of File)
   *
   * @return new line or EOF symbolic char. Never null.
   */
  IXNewLine getNewLine();

  /**
   * @return <code>true</code> for first (top) line in file
   */
  boolean isFirstLineInFile();

  /**
   * @return <code>true</code> for last (bottom) line in file
   */
  boolean isLastLineInFile();

  /**
   * @return <code>true</code> if line content is an empty string or it consists only empty characters as: tabs end spaces. Otherwise <code>false</code>.
   */
  boolean isBlankLine();

  /**
   * Adjacent lines in either direction from this one.
   */
  IXCommentLine getNextLine();

  IXCommentLine getPreviousLine();

  /**
   * @return <code>true</code> if begin comment (<code>&#47*</code>) is located in this line
   */
  public boolean isOpenComment();

  /**
   * @return <code>true</code> if end comment (<code>*&#47)</code>) is located in this line
   */
  public boolean isCloseComment();

}
