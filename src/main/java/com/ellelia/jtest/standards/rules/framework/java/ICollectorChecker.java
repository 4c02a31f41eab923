package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.List;

/**
 * Decides whether what a collector gathered makes a violation.
 */
public interface ICollectorChecker<T extends INode, U extends IParsedUnit> {
  boolean isValidCollector( List<T> collected, Node<T, U> node );
}
