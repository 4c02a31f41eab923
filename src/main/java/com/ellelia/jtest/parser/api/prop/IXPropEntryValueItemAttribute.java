package com.ellelia.jtest.parser.api.prop;

/**
 * 
 * key - attribute name
 * value - attribute value
 * entry value item attribute - key=value
 */
public interface IXPropEntryValueItemAttribute extends IXPropNode {
  
  /**
   * Checks if this entry value item attribute node is the first node.
   * @return if this entry value item attribute node is the first node.
   */
  boolean isFirstAttribute();
  
  /**
   * Checks if this entry value item attribute node is the last node.
   * @return if this entry value item attribute node is the last node.
   */
  boolean isLastAttribute();
  
  /**
   * Gets entry value item attribute name node.
   * @return entry value item attribute name node.
   */
  IXPropEntryValueItemAttributeName getEntryValueItemAttributeName();
  
  /**
   * Gets entry value item attribute value node.
   * @return entry value item attribute value node.
   */
  IXPropEntryValueItemAttributeValue getEntryValueItemAttributeValue();
  
  /**
   * Gets the String of entry value item attribute.
   * @return the String of entry value item attribute.
   */
  String getAttributeString();
}
