package com.ellelia.jtest.parser.api.prop;

/**
 * Name part of a value item; when absent the item returns null instead.
 */
public interface IXPropEntryValueItemName extends IXPropNode{
  
  /**
   * Gets the name String of an entry value item.
   * @return the name String of an entry value item.
   */
  String getEntryValueItemName();
}
