package com.ellelia.jtest.parser.api;

import com.google.common.collect.ComparisonChain;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.internal.BinarySearch;
import com.ellelia.jtest.parser.api.internal.IBinaryComparator;
import com.ellelia.xtest.common.filters.IFilter;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides an optimized way to lookup Java nodes, indexed by file name and node type
 * and searched by position.
 */
public class FastJavaNodeLookup {

  /*
   * Empty array of node types.
   */
  private static final int[] NO_TYPES = new int[0];

  /*
   * Orders nodes by start position, then by descending end position, then by node type.
   */
  private static final Comparator<IXASTNode> _nodeComparator = new NodeComparator();

  /**
   * Outer key is the hash code of a file name and inner key is a node type. Each holder keeps that
   * file's nodes of that type.
   */
  private final Map<Integer, Map<Integer, NodeListHolder>> _nodeTypesToNodes = new HashMap<Integer, Map<Integer, NodeListHolder>>();

  /**
   * Checks for presence of nodes of type included in class.
   *
   * @param aCheckTypes are the node types to be checked - null is treated as no types
   * @param aIgnoreTypes are the node types to be excluded - null is treated as no types
   * @param sAppFileName is the resource to be queried
   * @return array of types - may be a difference of the aCheckTypes types based on the resource
   */
  public int[] filterOutNodeTypes(final int[] aCheckTypes, final int[] aIgnoreTypes,
    String sAppFileName) {
    // An unknown file gives an empty type set, so every filter yields an empty array.
    Map<Integer, NodeListHolder> map = _nodeTypesToNodes.get(sAppFileName.hashCode());
    Set<Integer> currentTypes = map != null ? map.keySet() : new HashSet<Integer>();
    return filterOutNodeTypes(aCheckTypes, aIgnoreTypes, currentTypes);
  }
  
  /**
   * Checks for presence of nodes of type included in class.
   *
   * @param aCheckTypes are the node types to be checked - null is treated as no types
   * @param aIgnoreTypes are the node types to be excluded - null is treated as no types
   * @param currentTypes are the node types available
   * @return array of types - may be a difference of the aCheckTypes types based on the resource
   */
  public int[] filterOutNodeTypes(final int[] aCheckTypes, final int[] aIgnoreTypes,
    Set<Integer> currentTypes) {
    // Both sets are limited to types present in currentTypes, and wildcard codes are expanded
    // before the subtraction. Example: check {-99998}, ignore {5} and current {3, 5, -2} give {3}.
    Set<Integer> typeSet = getTypeSet(aCheckTypes == null ? NO_TYPES : aCheckTypes, currentTypes);
    Set<Integer> ignoreSet = getTypeSet(aIgnoreTypes == null ? NO_TYPES : aIgnoreTypes,
      currentTypes);
    typeSet.removeAll(ignoreSet);
    // Element order follows HashSet iteration, not the order of aCheckTypes.
    int[] resultArray = new int[typeSet.size()];
    int index = 0;
    for (Integer i : typeSet) {
      resultArray[index] = i.intValue();
      index++;
    }
    return resultArray;
  }
  
  /**
   * Finds all nodes of specified type between two positions.
   * 
   * 
   * @param resource the resource to be queried
   * @param aCheckTypes the node types to look for
   * @param filter optional filter the found nodes must be accepted by
   * @return the found nodes
   */
  public List<? extends IXASTNode> findNodes( final IFile resource, final int startPosition,
    final int endPosition, final int[] aCheckTypes, final IFilter filter) {
    return findNodes(resource.getName(), startPosition, endPosition, aCheckTypes, filter);
  }

  /**
   * Finds all nodes of specified type between two positions.
   *
   * @param name the name of the resource to be queried
   * @param aCheckTypes the node types to look for
   * @param filter optional filter the found nodes must be accepted by
   * @return the found nodes
   */
  public List<? extends IXASTNode> findNodes( final String name, final int startPosition,
    final int endPosition, final int[] aCheckTypes, final IFilter filter) {
    // With no entry for the file, the result stays empty.
    final Map<Integer, NodeListHolder> map = _nodeTypesToNodes.get(name.hashCode());
    List<IXASTNode> result = new ArrayList<IXASTNode>();

    // Each type list is ordered by virtual start only. beginIndex becomes the first node starting
    // at or after startPosition, and ties at startPosition are decided by virtual end. endIndex
    // becomes the count of nodes starting at or before endPosition. Example: starts 2, 5, 9, 14
    // and range 5..10 give indexes 1 and 3, selecting the nodes at 5 and 9.
    final IBinaryComparator<IXASTNode> startComparator = new PositionComparator(startPosition,
      endPosition);
    final IBinaryComparator<IXASTNode> endComparator =
      new BeforeStartPositionFinderComparator(endPosition);
    int[] aFilteredTypes = null;
    if (map != null) {
      aFilteredTypes = filterOutNodeTypes(aCheckTypes, NO_TYPES, map.keySet());
      for (final int type : aFilteredTypes) {
        // Not null here, because the types came from map.keySet().
        final List<IXASTNode> list = map.get(type).getSortedNodeList();
        int beginIndex = BinarySearch.binarySearch(list, startComparator);
        if (beginIndex < 0) {
          beginIndex = -1 - beginIndex;
        }
        int endIndex = BinarySearch.binarySearch(list, endComparator);
        if (endIndex < 0) {
          endIndex = -1 - endIndex;
        }
        // subList throws IllegalArgumentException when begin exceeds end, which can happen when
        // startPosition is past endPosition.
        if (beginIndex <= endIndex) {
          List<IXASTNode> subList = list.subList(beginIndex, endIndex);
          if (filter != null) {
            for (IXASTNode candidate : subList) {
              if (filter.accepts(candidate)) {
                result.add(candidate);
              }
            }
          } else {
            // The matches are copied out, so the returned list is not a view of the index.
            result.addAll(subList);
          }
        }
      }
    }
    // sort results to get them to be in textual order, when crossing multiple types.
    if (aFilteredTypes != null && aFilteredTypes.length > 1) {
      Collections.sort(result, _nodeComparator);
    }
    return result;
  }

  /**
   * Finds next relative location of component starting from <code>startPosition</code>. Expects to
   * find the next node that is AFTER this position and not this node.
   *
   * @param resource the resource to be queried
   * @param aCheckTypes the node types to look for
   * @param startPosition is the current node's start position
   * @param aIgnoredTypes some type(s) will be ignored
   */
  public IXASTNode getNextNode(IFile resource, int startPosition, int[] aCheckTypes,
    int[] aIgnoredTypes) {
    String name = resource.getName();
    return getNextNode(name, startPosition, aCheckTypes, aIgnoredTypes);
  }

  /**
   * Finds next relative location of component starting from <code>startPosition</code>. Expects to
   * find the next node that is AFTER this position and not this node.
   *
   * @param name the name of the resource to be queried
   * @param aCheckTypes the node types to look for
   * @param startPosition is the current node's start position
   * @param aIgnoredTypes some type(s) will be ignored
   */
  public IXASTNode getNextNode(String name, int startPosition, int[] aCheckTypes,
    int[] aIgnoredTypes) {
    final Map<Integer, NodeListHolder> map = _nodeTypesToNodes.get(name.hashCode());
    IXASTNode nextNode = null;
    int tempNodeIndex = -1;
    IXASTNode tempNode = null;

    if (map != null) {
      int[] iterateArray = filterOutNodeTypes(aCheckTypes, aIgnoredTypes, map.keySet());
      // Searching from startPosition + 1 skips nodes that start exactly at startPosition. Example:
      // starts 3, 7, 7, 12 and startPosition 7 give index 3, the node at 12.
      final IBinaryComparator<IXASTNode> comparator =
        new AfterStartPositionFinderComparator(startPosition + 1);

      for (int nodeType : iterateArray) {
        final List<IXASTNode> list = map.get(nodeType).getSortedNodeList();
        tempNodeIndex = BinarySearch.binarySearch(list, comparator);
        if (tempNodeIndex < 0) {
          // we should do tempNodeIndex = -(tempNodeIndex+1)
          // because we got -(insert point +1)
          tempNodeIndex++;
          tempNodeIndex = -tempNodeIndex;
        }
        // An index equal to the list size means no node of this type starts later.
        if (tempNodeIndex < list.size()) {
          tempNode = list.get(tempNodeIndex);
          if (nextNode == null) {
            nextNode = tempNode;
          } else {
            // Across types the earliest node wins; on an equal start the wider one wins, then the
            // lower type.
            int comparison = _nodeComparator.compare(nextNode, tempNode);
            if (comparison > 0) {
              nextNode = tempNode;
            }
          }
        }
      }
      return nextNode;
    }
    return nextNode;
  }

  /**
   * Finds previous relative location of component starting from <code>startPosition</code>.
   * Expects to find the previous node that is BEFORE this position and not this node.
   *
   * @param resource the resource to be queried
   * @param aCheckTypes the node types to look for
   * @param startPosition is the current node's start position
   * @param aIgnoredTypes some type(s) will be ignored
   */
  public IXASTNode getPreviousNode(IFile resource, int startPosition, int[] aCheckTypes,
    int[] aIgnoredTypes) {
    return getPreviousNode(resource.getName(), startPosition, aCheckTypes,aIgnoredTypes);
  }
  
  /**
   * Finds previous relative location of component starting from <code>startPosition</code>.
   * Expects to find the previous node that is BEFORE this position and not this node.
   *
   * @param sName the name of the resource to be queried
   * @param aCheckTypes the node types to look for
   * @param startPosition is the current node's start position
   * @param aIgnoredTypes some type(s) will be ignored
   */
  public IXASTNode getPreviousNode(String sName, int startPosition, int[] aCheckTypes,
    int[] aIgnoredTypes) {
    final Map<Integer, NodeListHolder> map = _nodeTypesToNodes.get(sName.hashCode());
    IXASTNode previousNode = null;
    int tempNodeIndex = -1;
    IXASTNode tempNode = null;

    if (map != null) {
      int[] iterateArray = filterOutNodeTypes(aCheckTypes, aIgnoredTypes, map.keySet());
      final IBinaryComparator<IXASTNode> comparator =
        new BeforeEndPositionFinderComparator(startPosition - 1);

      for (int nodeType : iterateArray) {
        final List<IXASTNode> list = map.get(nodeType).getSortedNodeList();
        tempNodeIndex = BinarySearch.binarySearch(list, comparator);
        // A raw -1 means insertion point 0, so no node ends early enough. It stays -1 and the
        // check below skips it.
        if (tempNodeIndex < -1) {
          // we should do tempNodeIndex = -(tempNodeIndex+1)
          // because we got -(insert point +1)
          // and then subtract 1 off the search result also.
          tempNodeIndex++; // 1 for correction to get insert position
          tempNodeIndex = -tempNodeIndex;
          tempNodeIndex--; // 1 for subtraction of previous
        }
        if (tempNodeIndex >= 0) {
          tempNode = list.get(tempNodeIndex);
        }
        if (tempNode != null) {
          if (previousNode == null) {
            previousNode = tempNode;
          } else {
            int comparison = _nodeComparator.compare(previousNode, tempNode);
            // Across types the latest node in start order wins.
            if (comparison < 0) {
              previousNode = tempNode;
            }
          }
        }
      }
      return previousNode;
    }
    return previousNode;
  }

  public boolean isEnclosingType( IFile resource, int startPosition, int type) {
    return isEnclosingType(resource.getName(), startPosition, type);
  }
  
  /**
   * Finds if a particular location lies in a enclosing element.
   *
   * @param sName the name of the resource to be queried.
   * @param startPosition is the starting position for the node.
   * @param type is the type we are trying to find.
   *
   * @return a boolean set to true if the location lies within a node of the given type.
   */
  public boolean isEnclosingType( String sName, int startPosition, int type) {
    final Map<Integer, NodeListHolder> map = _nodeTypesToNodes.get(sName.hashCode());
    if (map == null) {
      return false;
    }
    final NodeListHolder nodeListHolder = map.get(type);
    boolean bResult = false;
    if (nodeListHolder != null) {
      final List<IXASTNode> list = nodeListHolder.getSortedNodeList();
      final IBinaryComparator<IXASTNode> comparator =
        new AfterEndPositionFinderComparator(startPosition);
      int index = BinarySearch.binarySearch(list, comparator);
      // a negative result encodes -(insertion point + 1); convert it to the insertion point.
      if (index < 0) {
        index++;
        index = -index;
      }
      // The index equals the list size when every node ends before startPosition.
      if (index >= 0 && index < list.size()) {
        IXASTNode node = list.get(index);
        if (node.getStartPosition() <= startPosition) {
          bResult = true;
        }
      }
    }
    return bResult;
  }

  /**
   * Hook for cleaning up information about a node; does nothing by default.
   *
   * @param node the source node
   */
  protected void cleanupNode(Object node) {
    return;
  }

  protected int getEndPosition(IXASTNode node) {
    return node.getEndPosition();
  }

  public void addNode(IXASTNode node) {
    // Nodes without a resource are not indexed.
    if (node.getResource() == null) {
      return;
    }
    // The lookup uses the hash of the resource name. A missing map is created under the same key.
    int resourceHashCode = node.getResource().getName().hashCode();
    Map<Integer, NodeListHolder> nodesMap = _nodeTypesToNodes.get(resourceHashCode);
    if (nodesMap == null) {
      String nodeFileName = node.getFileName();
      // With no existing map and no file name, the node is dropped.
      if (nodeFileName == null) {
        return;
      }
      nodesMap = new HashMap<Integer, NodeListHolder>();
      _nodeTypesToNodes.put(resourceHashCode, nodesMap);
    }
    NodeListHolder nodeList = nodesMap.get(node.getNodeType());
    if (nodeList == null) {
      nodeList = new NodeListHolder(new ArrayList<IXASTNode>());
      nodesMap.put(node.getNodeType(), nodeList);
    }
    // The list stays unsorted until getSortedNodeList is next called.
    nodeList.addNode(node);
    return;
  }

  public void cleanup(IFile resource) {
    cleanup(resource.getName());
  }

  /**
   * Clears the file's nodes but keeps its entry. The name must already be indexed; otherwise map
   * is null and clear() throws NullPointerException.
   */
  public void cleanup(String name) {
    Map<Integer, NodeListHolder> map = _nodeTypesToNodes.get(name.hashCode());
    map.clear();
  }

  /**
   * Mutable counter starting at zero; each increase() adds one.
   */
  protected static final class IndexCounter {
    /**
     * Default constructor. Initializes index to zero.
     */
    public IndexCounter() {
      _currentIndex = 0;
    }

    /**
     * Retrieves current index.
     *
     * @return Index.
     */
    public int getIndex() {
      return _currentIndex;
    }

    /**
     * Increases current index.
     */
    public void increase() {
      _currentIndex++;
    }

    /**
     * Current index.
     */
    private int _currentIndex;
  }

  /**
   * Compares the searched range with a node, first by virtual start and then by the node's virtual
   * end against endPosition. The result is positive when startPosition exceeds the node's virtual
   * start.
   */
  private static final class PositionComparator implements IBinaryComparator<IXASTNode> {
    PositionComparator(int startPosition, int endPosition) {
      _startPosition = startPosition;
      _endPosition = endPosition;
    }

    public int compare(IXASTNode first) {
      return ComparisonChain.start().compare(_startPosition, first.getVirtualStartPosition())
        .compare(first.getVirtualEndPosition(), _endPosition).result();
    }

    private final int _startPosition;
    private final int _endPosition;
  }

  /**
   * Never returns 0, so no exact match is reported. The insertion point is the count of nodes
   * whose virtual start is at most the position.
   */
  private static class BeforeStartPositionFinderComparator implements IBinaryComparator<IXASTNode> {

    private final int _position;

    public BeforeStartPositionFinderComparator(int position) {
      _position = position;
    }

    public int compare(IXASTNode t) {
      if (t.getVirtualStartPosition() <= _position) {
        return 1;
      } else if (t.getVirtualStartPosition() > _position) {
        return -1;
      }
      return 0;
    }
  }

  /**
   * Same scheme on virtual end: the insertion point counts nodes ending at or before the position.
   */
  private static class BeforeEndPositionFinderComparator implements IBinaryComparator<IXASTNode> {

    private final int _position;

    public BeforeEndPositionFinderComparator(int position) {
      _position = position;
    }

    public int compare(IXASTNode t) {
      if (t.getVirtualEndPosition() <= _position) {
        return 1;
      } else if (t.getVirtualEndPosition() > _position) {
        return -1;
      }
      return 0;
    }
  }

  /**
   * The insertion point counts nodes whose virtual start is before the position.
   */
  private static class AfterStartPositionFinderComparator implements IBinaryComparator<IXASTNode> {

    private final int _position;

    public AfterStartPositionFinderComparator(int position) {
      _position = position;
    }

    public int compare(IXASTNode t) {
      if (t.getVirtualStartPosition() >= _position) {
        return -1;
      } else if (t.getVirtualStartPosition() < _position) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * The insertion point counts nodes whose real end is before the position.
   */
  private static class AfterEndPositionFinderComparator implements IBinaryComparator<IXASTNode> {

    private final int _position;

    public AfterEndPositionFinderComparator(int position) {
      _position = position;
    }

    public int compare(IXASTNode t) {
      if (t.getEndPosition() >= _position) {
        return -1;
      } else if (t.getEndPosition() < _position) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * Returns set of all relevant node types given resource data.
   *
   * @param types are the inputs.
   * @param currentTypes is all the types available on the file.
   * @return set of node types.
   */
  private static Set<Integer> getTypeSet(int[] types, Set<Integer> currentTypes) {
    Set<Integer> resultSet = new HashSet<Integer>();
    for (int i = 0; i < types.length; i++) {
      // -99999 selects all types, -99998 all positive types, -99997 all negative types
      if (types[i] == -99999) {
        resultSet.addAll(currentTypes);
        // Once every type is added nothing more can be added, so later entries are skipped.
        break;
      } else if (types[i] == -99998) {
        for (Integer key : currentTypes) {
          if (key.intValue() > 0) {
            resultSet.add(key);
          }
        }
      } else if (types[i] == -99997) {
        for (Integer key : currentTypes) {
          if (key.intValue() < 0) {
            resultSet.add(key);
          }
        }
      } else if (currentTypes.contains(UInteger.get(types[i]))) {
        resultSet.add(Integer.valueOf(types[i]));
      }
    }
    return resultSet;
  }

  /**
   * Orders by virtual start only. List.sort is stable, so nodes with equal starts keep insertion
   * order.
   */
  private static final class XASTNodeComparator implements Comparator<IXASTNode> {
    public int compare(IXASTNode node1, IXASTNode node2) {
      return node1.getVirtualStartPosition() - node2.getVirtualStartPosition();
    }
  }

  /**
   * Sorts start ascending and end descending, so an enclosing node precedes a nested one starting
   * at the same offset, then by type. Example: 5..20 sorts before 5..9.
   */
  private static final class NodeComparator implements Comparator<IXASTNode> {
    public int compare(IXASTNode first, IXASTNode second) {
      return ComparisonChain.start().compare(first.getStartPosition(), second.getStartPosition())
        .compare(second.getEndPosition(), first.getEndPosition())
        .compare(first.getNodeType(), second.getNodeType()).result();
    }
  }

  /**
   * Holds one file's nodes of one type and sorts them by virtual start on the first read after an add.
   */
  private static final class NodeListHolder {
    private static final Comparator<IXASTNode> _XAST_NODE_COMPARATOR = new XASTNodeComparator();

    private final List<IXASTNode> _nodeList;
    private volatile boolean _hasBeenSorted = false;

    public NodeListHolder(List<IXASTNode> nodeList) {
      _nodeList = nodeList;
    }

    synchronized void addNode(IXASTNode xastNode) {
      _nodeList.add(xastNode);
      _hasBeenSorted = false;
    }

    List<IXASTNode> getSortedNodeList() {
      if (_hasBeenSorted) {
        return _nodeList;
      }
      // The flag is rechecked under the lock, so only the first caller sorts and later callers
      // return the list as it is.
      synchronized (this) {
        if (_hasBeenSorted) {
          return _nodeList;
        }
        // Sorts the backing list in place; no copy is made.
        _nodeList.sort(_XAST_NODE_COMPARATOR);
        _hasBeenSorted = true;
        return _nodeList;
      }
    }
  }
}
