package com.ellelia.jtest.parser.api.prop;

/**
 * key - attribute name
 */
public interface IXPropEntryValueItemAttributeName extends IXPropNode {
  
  /**
   * Gets the name String of entry value item attribute name.
   * @return the name String of entry value item attribute name.
   */
  String getEntryValueItemAttributeName();
}
