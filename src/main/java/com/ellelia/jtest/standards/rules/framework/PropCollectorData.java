/*
 * Adapts collector filters and checkers to properties-file nodes by delegating to them. filterOut
 * passes both node lists to the filter and turns any exception into a shared empty list.
 * isValidCollector returns the checker's answer as is, and any unchecked exception from the
 * checker propagates.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorChecker;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorData;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorFilter;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

public class PropCollectorData implements ICollectorData<IXPropNode, IXPropFile> {

  /**
   * Collections.emptyList is immutable and shared, so a caller that gets it after a filter failure
   * cannot add nodes to it.
   */
  private static final List<IXPropNode> EMPTY_LIST = Collections.emptyList();

  public final List<IXPropNode> filterOut(ICollectorFilter<IXPropNode> filter,
                                          List<IXPropNode> original_nodes,
                                          List<IXPropNode> other_collector_nodes) {
    try {
      return filter.filterOut(original_nodes, other_collector_nodes);
    }
    catch (Exception e) {
      return EMPTY_LIST;
    }
  }

  public final boolean isValidCollector(ICollectorChecker<IXPropNode, IXPropFile> checker,
                                        List<IXPropNode> collected_datas,
                                        Node<IXPropNode, IXPropFile> node) {
    return checker.isValidCollector(collected_datas, node);
  }
}
