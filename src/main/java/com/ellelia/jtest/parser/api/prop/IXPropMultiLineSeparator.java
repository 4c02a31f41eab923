package com.ellelia.jtest.parser.api.prop;

/**
 * Trailing continuation mark. isValueItemSeparator tells the ", \" form apart from a bare
 * backslash.
 */
public interface IXPropMultiLineSeparator extends IXPropNode {

  /**
   * Gets the multi-line separator. Result may be only <code>\</code> or <code>, \</code>.
   * @return the multi-line separator.
   */
  String getSeparator();

  /**
   * Checks if the multi-line separator is a ", \" separator.
   * @return <code>true</code> if the multi-line separator is a ", \" separator.
   */
  boolean isValueItemSeparator();
}
