/*
 * Holds the nodes gathered for one labelled collector, together with the filters that narrow them
 * down against other collectors' nodes. Node adds matched tree nodes through add and empties the
 * list with clearCollector. Filters name other collectors by label, resolved at filtering time
 * through Node.findCollector in the per-thread collector table. getFilteredCollector runs the
 * original list through each filter in turn using the collector data supplied by setCollectorData.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * to store the nodes defined in the previous nodes.
 *
 * @param <T> node type
 * @param <U> parsed unit type
 */
public final class NodeCollector<T extends INode, U extends IParsedUnit> {
  /**
   * Shared immutable empty list, used when another collector is absent or no collector data is
   * set; it must never be modified.
   */
  @SuppressWarnings("unchecked")
  private final List<T> EMPTY_OBJS = (List<T>) Collections.EMPTY_LIST;

  /**
   * Pairs a filter with the label of the collector it compares against; isFiltered chooses between
   * that collector's filtered or raw nodes.
   */
  public final static class Filter<T extends INode> {

    private final ICollectorFilter<T> _filter;
    private final String _otherCollectorLabel;
    private final boolean _isFiltered;

    Filter(ICollectorFilter<T> filter, String other_collector_label, boolean is_filtered) {
      _filter = filter;
      _otherCollectorLabel = other_collector_label;
      _isFiltered = is_filtered;
    }

    public ICollectorFilter<T> getFilter() {
      return _filter;
    }

    public String getOtherCollectorLabel() {
      return _otherCollectorLabel;
    }

    public boolean isFiltered() {
      return _isFiltered;
    }
  }

  private final List<Filter<T>> _filter;
  private ICollectorChecker<T, U> _collectorChecker = null;
  private final List<T> _nodeList;
  private final String _label;
  private final CollectorScope.Scope _scope;
  private ICollectorData<T, U> _collectorData = null;

  /**
   * Label and scope are fixed here. Collector data arrives later through setCollectorData and is
   * needed before any filtering.
   */
  NodeCollector(Node<T, U> node, String label, CollectorScope.Scope scope) {
    _filter = new ArrayList<Filter<T>>();
    _nodeList = new ArrayList<T>();
    _label = label;
    _scope = scope;
  }

  void setCollectorData(ICollectorData<T, U> cdata){
    _collectorData = cdata;
  }

  public String getLabel() {
    return _label;
  }

  public boolean isGlobalScope() {
    return _scope.isGLOBAL();
  }

  public boolean isLocalScope() {
    return _scope.isLOCAL();
  }

  public List<T> getOriginalCollector() {
    return _nodeList;
  }

  /**
   * With no filters this returns the live original list itself.
   */
  public List<T> getFilteredCollector() throws Exception {
    return filter(getOriginalCollector());
  }

  public int size() {
    return _nodeList.size();
  }

  public int filteredSize() throws Exception {
    return getFilteredCollector().size();
  }

  @Override
  public String toString() {
    if (_nodeList.isEmpty()) {
      return "";
    }
    final StringBuilder list = new StringBuilder("");
    for (final Iterator<T> iter = _nodeList.iterator(); iter.hasNext();) {
      final T node = iter.next();
      list.append(node.toString()).append(",");
    }
    // Drops the trailing separator, so nodes a and b give "a,b" rather than "a,b,".
    if (list.length() > 0) {
      list.deleteCharAt(list.length() - 1);
    }
    return list.toString();
  }

  public Collection<Filter<T>> getFilters() {
    return Collections.unmodifiableList(_filter);
  }

  public ICollectorChecker getChecker() {
    return _collectorChecker;
  }

  void setChecker(ICollectorChecker checker) {
    _collectorChecker = checker;
  }

  void add(T node) {
    if (node != null) {
      _nodeList.add(node);
    }
  }

  /**
   * Null filters are ignored. Filters apply in the order they were added.
   */
  void addFilter(ICollectorFilter<T> ifilter, String other_collector_label, boolean is_filtered) {
    if (ifilter == null) { return; }
    _filter.add(new Filter<T>(ifilter, other_collector_label, is_filtered));
  }

  void clearCollector() {
    _nodeList.clear();
  }

  /**
   * Chains filters, each taking the previous result: with f1 and f2 this is filterOut(f2,
   * filterOut(f1, original, o1), o2). An unknown label yields an empty other list instead of
   * skipping the filter.
   */
  private List<T> filter(List<T> original) throws Exception {

    List<T> result = original;

    for (Filter<T> filter : _filter) {
      final NodeCollector<T, U> otherCollector = Node.findCollector(filter.getOtherCollectorLabel());
      List<T> other_collector_nodes = EMPTY_OBJS;

      if (otherCollector != null) {
        if (filter.isFiltered()) {
          other_collector_nodes = otherCollector.getFilteredCollector();
        }
        else {
          other_collector_nodes = otherCollector.getOriginalCollector();
        }
      }
      // Without collector data the result is empty whenever at least one filter exists.
      if (_collectorData == null) {
        result = EMPTY_OBJS;
        continue;
      }

      result = _collectorData.filterOut(filter.getFilter(), result, other_collector_nodes);
    } // for

    return result;
  }

}
