package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

/**
 * APIs for checking user defined rules.
 */
public interface INodeChecker<T extends INode, U extends IParsedUnit> extends ICheckerType {
  /**
   * Checks the given node.
   * 
   * @param srcS A file node which is checked in processing stage.
   * @param checkedNode the node to check
   * 
   * @return The result of checking.
   * 
   * @see ICheckerType
   */
  public CheckType.CType check(Node<T, U> srcS, T checkedNode) throws Exception;
}
