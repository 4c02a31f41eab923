package com.ellelia.jtest.parser.api.prop;

import java.util.List;

/**
 * One item inside an entry value. Its name node may be null, so check it before use. The attribute
 * list is raw and holds IXPropEntryValueItemAttribute nodes in order, with first and last flags
 * marking its ends.
 */
public interface IXPropEntryValueItem extends IXPropNode {
  
  /**
   * Checks if this entry value item node is the first value item.
   * @return <code>true</code> if this node is the first entry value item node.
   */
  boolean isFirstItem();
  
  /**
   * Checks if this value item is the last value item.
   * @return <code>true</code> if this node is the last entry value item node.
   */
  boolean isLastItem();
  
  /**
   * Checks if this value item looks like comment.
   * @return <code>true</code> if this value item looks like comment.
   */
  boolean isCommentLikeValue();
 
  /**
   * Gets the entry value item name node. If there is no name node, returns <code>null</code>.
   * @return the entry value item name node.
   */
  IXPropEntryValueItemName getEntryValueItemName();
  
  /**
   * Gets a List of entry value item attribute nodes.
   * @return a List of entry value item attribute nodes.
   */
  @SuppressWarnings("rawtypes")
  List getEntryValueItemAttributes();
}
