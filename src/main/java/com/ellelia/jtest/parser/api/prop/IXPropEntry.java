package com.ellelia.jtest.parser.api.prop;

/**
 * One key-value entry, which may span several lines. The operator may be plain whitespace, so a
 * key with no = or : still forms an entry.
 */
public interface IXPropEntry extends IXPropNode {
  
  /**
   * Checks if this entry is only a line of whitespace, or zero characters.
   * @return <code>true</code> if this entry is an empty entry (whitespace).
   */
  boolean isEmptyEntry();
  
  /**
   * Gets the entry name node.
   * @return the entry name node.
   */
  IXPropEntryName getName();
  
  /**
   * Gets the operator node. It may be <code>=</code>, <code>:</code> or whitespace.
   * @return the operator node.
   */
  IXPropOperator getOperator();
  
  /**
   * Gets the entry value node.
   * @return the entry value node.
   */
  IXPropEntryValue getValue();
  
  /**
   * Gets the new line node.
   * @return the new line node.
   */
  IXPropNewLine getNewLine();
}
