package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

import java.util.Collections;
import java.util.List;

/**
 * Collects and stores nodes lookup and custom checker group information. This data is typically saved as a field of
 * a rule implementation.
 * 
 */
public class JavaCollectorData implements ICollectorData<IXASTNode, IXCompilationUnit> {
  // Returned when the filter fails
  private static final List<IXASTNode> _EMPTY_LIST = Collections.emptyList();

  /**
   * A filter that throws yields no nodes instead of aborting the rule; the exception is dropped
   * without logging.
   */
  @Override
  public final List<IXASTNode> filterOut(ICollectorFilter<IXASTNode> filter,
                                         List<IXASTNode> original_nodes,
                                         List<IXASTNode> other_collector_nodes) {
    try {
      return filter.filterOut(original_nodes, other_collector_nodes);
    } catch (Exception e) {
      // Collections.emptyList() is immutable, so callers must not add to the result.
      return _EMPTY_LIST;
    }
  }

  /**
   * A checker that throws counts as an invalid collector.
   */
  @Override
  public final boolean isValidCollector(ICollectorChecker<IXASTNode, IXCompilationUnit> checker,
                                        List<IXASTNode> collected_datas,
                                        Node<IXASTNode, IXCompilationUnit> node) {
    try {
      return checker.isValidCollector(collected_datas, node);
    } catch (Exception e) {
      return false;
    }
  }
}
