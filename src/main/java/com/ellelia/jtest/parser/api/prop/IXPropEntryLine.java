package com.ellelia.jtest.parser.api.prop;

/**
 * One physical line of a multi-line name or value. Lines form a chain whose previous and next
 * links are null at either end. The body omits the trailing continuation separator. The last line
 * of a file may lack a line break, so check hasNewLine before relying on getNewLine.
 */
public interface IXPropEntryLine extends IXPropNode {

  /**
   * Checks if this entry line begins an entry.
   * @return <code>true</code> if this entry line begins an entry.
   */
  boolean isStartLine();

  /**
   * Checks if this entry line ends an entry.
   * @return <code>true</code> if this entry line ends an entry.
   */
  boolean isEndLine();

  /**
   * Gets the previous entry line. Returns <code>null</code> if there is no previous line.
   * @return the previous entry line.
   */
  IXPropEntryLine getPreviousLine();

  /**
   * Gets the next entry line. Returns <code>null</code> if there is no next line.
   * @return the next entry line.
   */
  IXPropEntryLine getNextLine();

  /**
   * Gets the body of this line. Note that this method will remove the multi-line separator.
   * This body is unescaped.
   * @return the body of this line.
   */
  String getBody();

  /**
   * Gets the body of this line. Note that this method will remove the multi-line separator.
   * This body is escaped.
   * @return the body of this line.
   */
  String getEscapedBody();

  /**
   * Gets the new line node.
   * @return the new line node.
   */
  IXPropNewLine getNewLine();

  /**
   * Checks if this line has a new line node. Note that we can missing this new line node in the end of file.
   * @return <code>true</code> if this line has a new line token.
   */
  boolean hasNewLine();

  /**
   * Gets the multi-line separator. If this line doesn't have, returns <code>null<code>.
   * @return the multi-line separator.
   */
  IXPropMultiLineSeparator getMultiLineSeparator();
}
