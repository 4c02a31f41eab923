package com.ellelia.jtest.parser.api.prop;

import java.util.List;

/**
 * Value of an entry, seen both as physical lines and as items with optional names and attributes.
 * Both lists are raw, so callers cast their elements. The four named to* variants cover the same
 * two choices that toEntryValueString takes as flags: keep the newline node or not, and escaped or
 * unescaped.
 */
public interface IXPropEntryValue extends IXPropNode {
  
  /**
   * Gets a List of IXPropEntryValueItem nodes.
   * @return a list of entry value item nodes.
   */
  @SuppressWarnings("rawtypes")
  List getEntryValueItems();
  
  /**
   * Gets a List of IXPropEntryValueLine nodes.
   * @return a list of entry value line nodes.
   */
  @SuppressWarnings("rawtypes")
  List getEntryValueLines();
  
  /**
   * Checks if the entry value is a single line.
   * @return <code>true</code> if the entry value is a single line.
   */
  boolean isSingleLineEntryValue();
  
  /**
   * Gets the size of entry value lines.
   * @return the size of entry value lines.
   */
  int getEntryValueLineSize();
  
  /**
   * Gets entry value as string without consideration of newline node. The result is unescaped.
   * @return entry value as unescaped string without consideration of newline node.
   */
  String toEntryValue();
  
  /**
   * Gets entry value as string with consideration of newline node. The result is unescaped.
   * @return entry value as unescaped string with consideration of newline node.
   */
  String toEntryValueWithNewLine();
  
  /**
   * Gets entry value as string without consideration of newline node. The result is escaped.
   * @return entry value as escaped string without consideration of newline node.
   */
  String toEscapedEntryValue();
  
  /**
   * Gets entry value as string with consideration of newline node. The result is escaped.
   * @return entry value as escaped string with consideration of newline node.
   */
  String toEscapedEntryValueWithNewLine();
  
  /**
   * Gets entry value as string with or without consideration of newline node.
   * @param i_bConsiderNewLine specifies if it should consider newline node.
   * @param i_bEscaped specifies if the result is unescaped or escaped.
   * @return entry value as string.
   */
  String toEntryValueString(boolean i_bConsiderNewLine, boolean i_bEscaped);
}
