package com.ellelia.jtest.parser.api.prop;

import java.util.List;

/**
 * Key of an entry, possibly continued over lines. The two to* methods differ only in escaping, and
 * both drop the backslash-newline joins. The line list is raw, so callers cast each element.
 */
public interface IXPropEntryName extends IXPropNode {

  /**
   * Gets the List of entry name lines.
   * @return a list of entry name nodes.
   */
  @SuppressWarnings("rawtypes")
  List getEntryNameLines();

  /**
   * Checks if the entry name is a single line.
   * @return <code>true</code> if the entry name is a single line.
   */
  boolean isSingleLineEntryName();

  /**
   * Gets the size of entry name lines.
   * @return the size of entry name lines.
   */
  int geEntryNameLineSize();

  /**
   * Gets the entry name as string. Note that it only extracts entry name only, and
   * remove "\" + newline sequences. The result is unescaped.
   * @return the entry name as a unescaped string.
   */
  String toEntryName();

  /**
   * Gets the entry name as string. Note that it only extracts entry name only, and
   * remove "\" + newline sequences. The result is escaped.
   * @return the entry name as a escaped string.
   */
  String toEscapedEntryName();
}
