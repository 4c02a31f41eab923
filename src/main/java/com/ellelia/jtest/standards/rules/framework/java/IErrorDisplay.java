package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.List;

/**
 * Interface for different types of implementation for jtest error display.
 */
public interface IErrorDisplay<T extends INode, U extends IParsedUnit> {
  /**
   * Converts the nodes found in srcS into errors; declared to throw any Exception.
   */
  List<IJtestError> getErrors(List<T> nodes, Node<T, U> srcS) throws Exception;
}
