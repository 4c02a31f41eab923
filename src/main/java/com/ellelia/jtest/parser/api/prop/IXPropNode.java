package com.ellelia.jtest.parser.api.prop;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.common.INode;

import java.util.List;

/**
 * Base of all properties-file nodes. Type arrays take IXPropNodeType codes, and a node matches
 * when its type equals any listed code. Region searches take 1-based lines, while positions count
 * within a line. findSubNodes searches below this node, while findNodes is the broader search.
 * Result lists are raw. The typed getNextNode and getPreviousNode return the first match met while
 * iterating, or null. getParent, getPreviousNode and getNextNode are null at the edges of the
 * tree.
 */
public interface IXPropNode extends INode {
  
  /**
   * Searches for the nodes with specified types.
   * @param types An array of node types.
   * @return List of nodes which matches node types.
   */
  List findNodes(int[] types);

  /**
   * Searches for the nodes within specified region and with specified types.
   * @param startLine First line of the region, 1-based.
   * @param startPosition First position on the first line.
   * @param endLine Last line of the region, 1-based.
   * @param endPosition Last position on the last line.
   * @param types An array of node types.
   * @return List of nodes which matches node types.
   */
  List findNodes(int startLine, int startPosition, int endLine, int endPosition, int[] types);

  /**
   * Searches for the sub nodes with specified types.
   * @param types An array of node types.
   * @return List of sub nodes which matches node types.
   */
  List findSubNodes(int[] types);

  /**
   * Searches for the sub nodes within specified region and with specified types.
   * @param startLine First line of the region, 1-based.
   * @param startPosition First position on the first line.
   * @param endLine Last line of the region, 1-based.
   * @param endPosition Last position on the last line.
   * @param types An array of node types.
   * @return List of sub nodes which matches node types.
   */
  List findSubNodes(int startLine, int startPosition, int endLine, int endPosition, int[] types);

  /**
   * Searches for the next node following this node with specified types, that is the first node met during search iteration.
   * @param types An array of node types.
   * @return First node following the node, which is matching node types; or <code>null</code> if no node meets search criteria.
   */
  IXPropNode getNextNode(int[] types);
  
  /**
   * Searches for the previous node preceding this node with specified types, that is the first node met during search iteration.
   * @param types An array of node types.
   * @return First node preceding the node, which is matching node types; or <code>null</code> if no node meets search criteria.
   */
  IXPropNode getPreviousNode(int[] types);
  
  /**
   * Gets the property file.
   * @return the property file.
   */
  IXPropFile getPropertyFile();
  
  /**
   * Gets the parent node. Returns <code>null</code> if there is no parent.
   * @return the parent node.
   */
  IXPropNode getParent();
  
  /**
   * Gets the previous node. Returns <code>null</code> if there is no previous node.
   * @return the previous node.
   */
  IXPropNode getPreviousNode();
  
  /**
   * Gets the next node. Returns <code>null</code> if there is no next node.
   * @return the next node.
   */
  IXPropNode getNextNode();
  
  /**
   * Gets the best highlight position.
   * @return the best highlight position.
   */
  INodeLocation getHighlightPosition();
  
  /**
   * Visits node.
   * @param visitor The visitor that visits node.
   */
  void accept(XPropVisitor visitor);
  
  /**
   * Gets the line node of the end of this node.
   * @return the line node of the end of this node.
   */
  IXPropLine getEndLineNode();
}
