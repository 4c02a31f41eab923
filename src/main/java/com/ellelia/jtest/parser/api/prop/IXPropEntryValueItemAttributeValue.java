package com.ellelia.jtest.parser.api.prop;

/**
 * value - attribute value
 */
public interface IXPropEntryValueItemAttributeValue extends IXPropNode {
  
  /**
   * Gets the value String of an entry value item attribute value.
   * @return the value String of an entry value item attribute value.
   */
  String getEntryValueItemAttributeValue();
}
