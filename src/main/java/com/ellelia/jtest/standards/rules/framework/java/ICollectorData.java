package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.List;

/**
 * Runs collector filters and checkers for one kind of node.
 */
public interface ICollectorData<T extends INode, U extends IParsedUnit> {
  List<T> filterOut( ICollectorFilter<T> filter, List<T> originalNodes, List<T> otherCollectorNodes );

  boolean isValidCollector( ICollectorChecker<T, U> checker, List<T> collectedNodes, Node<T, U> node );
}
