package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.xtest.common.filters.IFilter;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The FastNodeLookup utility provides advanced node look-up functionality for
 * nodes containing the following:<br>
 * <ul>
 * <li>start postion</li>
 * <li>end position</li>
 * <li>node type (integer value)</li>
 * </ul>
 */
public abstract class FastNodeLookup {

  /**
   * Constructor is protected so no one instantiates this directly.
   */
  protected FastNodeLookup() {
  }

  /**
   * Accepts all valid type filters.
   */
  public static final int ALL_TYPES = -99999;

  /**
   * Accepts all AST type filters.
   */
  public static final int ALL_AST_TYPES = -99998;
  
  /**
   * Accepts all XAST type filters.
   */
  public static final int ALL_XAST_TYPES = -99997;

  /**
   * Orders keys by file hash code, then start position, then end position. Among keys with the
   * same start, a stored (first) key with the larger end sorts first. So a lower bound at start S
   * and end E sorts after stored nodes that start at S but end past E.
   */
  private static final class SubComparator implements Comparator<NodeKey> {
    @Override
    public int compare(NodeKey nodeKey1, NodeKey nodeKey2) {
      // Hash codes are compared with < and > rather than by subtraction, so codes of opposite sign
      // cannot overflow into a wrong result.
      final int fhc1 = nodeKey1.getFileHashCode();
      final int fhc2 = nodeKey2.getFileHashCode();
      if (fhc1 == fhc2) {
        final int sp1 = nodeKey1.getStartPosition();
        final int sp2 = nodeKey2.getStartPosition();
        if (sp1 < sp2) {
          return -1;
        }
        if (sp1 > sp2) {
          return 1;
        }
        // start positions identical...check end position
        // for a first key the larger node sorts first, for a second key
        // the order is reversed
        final int ep1 = nodeKey1.getEndPosition();
        final int ep2 = nodeKey2.getEndPosition();
        if (ep1 < ep2) {
          return nodeKey1.isFirstKey() ? 1 : -1;
        }
        if (ep1 > ep2) {
          return nodeKey1.isFirstKey() ? -1 : 1;
        }
        // hmmm...two nodes in the same file have the following
        // characteristics:
        // * start at the same position
        // * end at the same position (if this a find enclosing node case
        // we could be dealing with different types)
        // they are equal when it comes to searching...
        return 0;
      } else {
        if (fhc1 < fhc2) {
          return -1;
        }
      }
      return 1;
    }
  }

  private static final Comparator<NodeKey> SUB_COMPARATOR = new SubComparator();

  /**
   * Not static because NodeComparator is an inner class that calls this instance's
   * getStartPosition, getEndPosition and getNodeType.
   */
  private final Comparator<Object> _NODE_COMPARATOR = new NodeComparator();

  // define nodetable
  // map of node types
  // * key: NodeKey instance
  // * value: original AST or XAST node
  private final HashMap<Integer, TreeMap<NodeKey, Object>> _nodeTable = new HashMap<Integer, TreeMap<NodeKey, Object>>();

  // define "find sub-node" history cache
  // key: concatenation of node start, end and type filter
  // value: list containing found nodes
  private final HashMap<String, List> _subNodesHistory = new HashMap<String, List>();

  // define "find enclosing node" history cache
  // key: concatenation of node start, end and type filter
  // value: whether an enclosing node was found
  private final HashMap<String, Boolean> _enclosingHistory = new HashMap<String, Boolean>();

  /**
   * Provides method to remove possible references in a node that might cause
   * memory leaks.
   * 
   * @param node AST or XAST node
   */
  protected abstract void cleanupNode(Object node);

  /**
   * Provides method to retrieve the start position of a node. The start
   * position is defined as the tagging location where a node begins.
   * 
   * @param node AST or XAST node
   * @return start position (character index)
   */
  protected abstract int getStartPosition(Object node);

  /**
   * Provides method to retrieve the end position of a node. The end position is
   * defined as the tagging location where a node ends.
   * 
   * @param node AST or XAST node
   * @return end position (character index)
   */
  protected abstract int getEndPosition(Object node);

  /**
   * Provides method to retrieve the node type of a node. Negative node types
   * are reserved for all XAST node types and must be unique to the node being
   * accessed. Positive node types can be used for all AST nodes in a language
   * specific AST node tree.
   * 
   * @param node AST or XAST node
   * @return node type
   */
  protected abstract int getNodeType(Object node);

  /**
   * Provides method to identify if the input is an AST or XAST node.
   * 
   * @param node AST or XAST node
   * @return true if it is an AST node, false otherwise
   */
  protected abstract boolean isASTNode(Object node);

  /**
   * Provides method to retrieve the absolute name of the file to which this
   * node belongs.
   * 
   * @param node AST or XAST node
   * @return absolute file name
   */
  protected abstract String getFileName(Object node);

  /**
   * Removes all XAST node references in all java source files. This method
   * should always be called after parsing and XAST analysis.
   */
  public final void cleanup() {
    // The history caches are cleared together with the table so no cached result keeps referring
    // to nodes that are no longer held.
    this._nodeTable.clear();
    this._subNodesHistory.clear();
    this._enclosingHistory.clear();
  }

  /**
   * Adds a node to the lookup table.
   * 
   * @param node AST or XAST node
   */
  public final void addNode(Object node) {
    if (node != null) {
      final String fn = getFileName(node);
      // A node without a file name is filed under -1, the same value toFileHashCode returns for a
      // null file.
      int fhc = -1;
      if (fn != null) {
        fhc = fn.hashCode();
      }
      final int nt = getNodeType(node);
      final int sp = getStartPosition(node);
      final int ep = getEndPosition(node);
      final Integer index = UInteger.get(nt);
      TreeMap<NodeKey, Object> list = _nodeTable.get(index);
      if (list == null) {
        // Each node type gets its own map ordered by SUB_COMPARATOR. That comparator treats keys
        // with the same file hash, start and end as equal, so adding a second node of the same
        // type with the same span replaces the first.
        list = new TreeMap<NodeKey, Object>(SUB_COMPARATOR);
      }
      // a map element is sorted/compared using its NodeKey
      list.put(new NodeKey(fhc, nt, sp, ep, true), node);
      _nodeTable.put(index, list);
    }
  }

  /**
   * Directs all find requests to the appropriate find call according to the
   * input search criteria.
   * 
   * @param name absolute file name
   * @param sp start position (character index)
   * @param iEndPosition end position (character index)
   * @param aiNodeTypes types of nodes to search for
   * @param filter node filter
   * @return found nodes
   */
  public List findNodes(final String name, final int sp,
      final int iEndPosition, int[] aiNodeTypes, final IFilter filter) {
    // Null or empty type arrays give a new empty list without touching the history cache.
    if (aiNodeTypes == null || aiNodeTypes.length == 0) {
      // save some CPU cycles...
      return new ArrayList();
    }

    // Throws NullPointerException when name is null.
    final int iFileHashCode = name.hashCode();
    // check history
    final String sKey = toKey(iFileHashCode, sp, iEndPosition, aiNodeTypes);
    // The history holds the unfiltered search result and the filter is applied afterwards, so one
    // cached entry serves every filter.
    List list = findSubNodesHistory(sKey);
    if (list == null) {
      // do search
      list = doSearch(aiNodeTypes, iFileHashCode, sp, iEndPosition);
      // save to history (we don't need to clone this one)
      saveToSubNodeHistory(sKey, list);
    }
    // Callers always get a new list, so changing it leaves the cached list as it was.
    final List<Object> clone_list = new ArrayList<Object>();
    if (filter != null) {
      final Iterator iter = list.iterator();
      while (iter.hasNext()) {
        final Object n = iter.next();
        if (filter.accepts(n)) {
          clone_list.add(n);
        }
      }
      return clone_list;
    }
    clone_list.addAll(list);
    return clone_list;
  }

  /**
   * Same method as above but allows the input of an IFile object.
   * 
   * @param file java source file
   * @param iStartPosition start position (character index)
   * @param iEndPosition end position (character index)
   * @param aiNodeTypes types of nodes to search for
   * @param filter node filter
   * @return found nodes
   */
  @SuppressWarnings("unchecked")
  public final List findNodes(final IFile file, final int iStartPosition,
      final int iEndPosition, final int[] aiNodeTypes, final IFilter filter) {
    return findNodes(file.getName(), iStartPosition, iEndPosition, aiNodeTypes,
        filter);
  }

  /**
   * Collects nodes of the requested types and returns them in NodeComparator order.
   */
  private final List doSearch(final int[] aiNodeTypes, final int iFileHashCode,
      final int iStartPosition, final int iEndPosition) {
    // Expands the ALL_TYPES, ALL_AST_TYPES and ALL_XAST_TYPES wildcards into the types currently
    // in the table. Passing NO_TYPES removes nothing.
    final int[] iCompleteTypes = filterOutNodeTypes(aiNodeTypes, NO_TYPES);
    final TreeSet<Object> set = new TreeSet<Object>(_NODE_COMPARATOR);
    TreeMap<NodeKey, Object> node_map;
    SortedMap<NodeKey, Object> sorted_map;
    for (int i = 0; i < iCompleteTypes.length; ++i) {
      node_map = _nodeTable.get(UInteger.get(iCompleteTypes[i]));
      // Example with S=10 and E=20 in one file: nodes spanning 10-20 and 15-40 are returned. A
      // node spanning 10-30 is not, since it starts at S but ends after E, and neither is one
      // starting at 21. Keys with another file hash code fall outside the bounds. If
      // iStartPosition > iEndPosition, or iEndPosition is Integer.MAX_VALUE so E+1 overflows, the
      // lower bound sorts above the upper one and subMap throws IllegalArgumentException.
      if (node_map != null && node_map.size() > 0) {
        // retrieve nodes in the range
        // be sure to retrieve pair node of iEndPosition+1 but NONE for
        // iEndPosition
        sorted_map = node_map.subMap(new NodeKey(iFileHashCode,
            iCompleteTypes[i], iStartPosition, iEndPosition, true),
            new NodeKey(iFileHashCode, iCompleteTypes[i], iEndPosition + 1,
                (iEndPosition + 1), false));
        if (sorted_map != null) {
          set.addAll(sorted_map.values());
        }
      }
    }

    final List<Object> list = new ArrayList<Object>(set);
    return list;
  }

  /**
   * Shared empty array meaning "no types". As the ignore list it makes filterOutNodeTypes only
   * expand wildcards.
   */
  private static final int[] NO_TYPES = new int[0];

  /**
   * ALL_TYPES takes every type key in the table and ends the scan. ALL_AST_TYPES adds keys above
   * zero and ALL_XAST_TYPES adds keys below zero, so type 0 matches neither. Other values are
   * added as given, even when no node of that type exists.
   */
  private Set<Integer> getTypeSet(final int[] types) {
    Set<Integer> type_set = new HashSet<Integer>();
    for (int i = 0; i < types.length; i++) {
      if (types[i] == ALL_TYPES) {
        // copy so callers can modify the set without touching the node table
        type_set = new HashSet<Integer>(this._nodeTable.keySet());
        break;
      } else if (types[i] == ALL_AST_TYPES) {
        for ( Integer key : this._nodeTable.keySet()) {
          if (key.intValue() > 0) {
            type_set.add(key);
          }
        }
      } else if (types[i] == ALL_XAST_TYPES){
        for ( Integer key : this._nodeTable.keySet()) {
          if (key.intValue() < 0) {
            type_set.add(key);
          }
        }
      } else {
        type_set.add(UInteger.get(types[i]));
      }
    }
    return type_set;
  }

  /**
   * Returns the list of types that are in 'types' but not in 'ignore_types'.
   * 
   * @param types array containing all types
   * @param ignore_types array containing all types to ignore
   * @return list of types
   */
  public int[] filterOutNodeTypes(int[] types, int[] ignore_types) {
    // Null arrays count as empty. The result order follows HashSet iteration and is not sorted.
    if (types == null) {
      types = NO_TYPES;
    }
    if (ignore_types == null) {
      ignore_types = NO_TYPES;
    }
    final Set<Integer> type_set = getTypeSet(types);
    final Set<Integer> ignore_set = getTypeSet(ignore_types);
    // Example: with table types {3, 5, -2}, types {ALL_AST_TYPES} and ignore_types {3} give {5}.
    type_set.removeAll(ignore_set);
    final int[] set = new int[type_set.size()];
    int index = 0;
    final Iterator<Integer> iter = type_set.iterator();
    while (iter.hasNext()) {
      final Integer i = iter.next();
      set[index] = i.intValue();
      index++;
    }
    return set;
  }

  /**
   * Determines whether a character position is inside a node of a certain type.
   * 
   * @param file java file
   * @param startPosition character position
   * @param type node type
   * @return true if it is an enclosing type, false otherwise
   */
  public final boolean isEnclosingType(final IFile file,
      final int startPosition, final int type) {
    // Checks whether startPosition lies in range of start and end position of
    // any
    // open compilation unit elements.
    final int fileHashCode = toFileHashCode(file);
    // The position is used as both start and end, prefixed by the file hash code. This cache is a
    // separate map, so its keys cannot clash with findNodes entries.
    final String key = toKey(fileHashCode, startPosition, startPosition, new int[] { type });
    Boolean bool = findEnclosingTypeHistory(key);
    if (bool == null) {
      bool = Boolean.FALSE;
      final TreeMap<NodeKey, Object> node_map = _nodeTable.get(UInteger
          .get(type));
      if (node_map != null && node_map.size() > 0) {
        // Every node of the type in the same file is checked, since the node with the smallest
        // end at or after the position need not be the one enclosing it.
        for (final Map.Entry<NodeKey, Object> entry : node_map.entrySet()) {
          final Object n = entry.getValue();
          if (entry.getKey().getFileHashCode() == fileHashCode && n != null
              && getStartPosition(n) <= startPosition
              && getEndPosition(n) >= startPosition) {
            bool = Boolean.TRUE;
            break;
          }
        }
      }
      // Negative results are cached too, so a miss is not searched again until cleanup.
      saveToEnclosingTypeHistory(key, bool);
    }
    return bool.booleanValue();
  }

  private List findSubNodesHistory(final String key) {
    final List list = _subNodesHistory.get(key);
    return list;
  }

  private void saveToSubNodeHistory(final String key, final List list) {
    _subNodesHistory.put(key, list);
  }

  private Boolean findEnclosingTypeHistory(final String key) {
    final Boolean bool = _enclosingHistory.get(key);
    return bool;
  }

  private void saveToEnclosingTypeHistory(final String key, Boolean found) {
    _enclosingHistory.put(key, found);
  }

  /**
   * Example: toKey(7, 5, 9, {3, -2}) gives "7:5-9[3, -2, ]". Type order matters, so {3, -2} and
   * {-2, 3} make different keys.
   */
  private static String toKey(final int fileHashCode, final int startPosition,
      final int endPosition, final int[] aTypes) {
    final StringBuilder sb = new StringBuilder();
    sb.append(fileHashCode).append(":");
    sb.append(startPosition).append("-").append(endPosition).append("[");
    for (int i = 0; i < aTypes.length; i++) {
      sb.append(aTypes[i]).append(", ");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * A null file maps to -1, matching addNode for nodes without a file name.
   */
  private static int toFileHashCode(final IFile file) {
    if (file == null) {
      return -1;
    }
    return file.getName().hashCode();
  }

  /**
   * Sort key for a stored node or a range bound. Stored keys are first keys. The upper bound built
   * in doSearch is not, which reverses the end-position order for equal starts.
   */
  private static class NodeKey {

    private final int _fileHashCode;
    private final int _type;
    private final int _startPosition;
    private final int _endPosition;
    private final boolean _bIsFirstKey;

    NodeKey(final int fileHashCode, final int type, final int startPosition,
        final int endPosition, final boolean bIsFirst) {
      this._fileHashCode = fileHashCode;
      this._type = type;
      this._startPosition = startPosition;
      this._endPosition = endPosition;
      this._bIsFirstKey = bIsFirst;
    }

    /**
     * Overrides method from Object.
     */
    @Override
    public int hashCode() {
      // Identity hashCode and equals. TreeMap lookups go through the comparator, so these do not
      // affect the node table.
      return super.hashCode();
    }

    /**
     * Overrides method from Object.
     */
    @Override
    public boolean equals(final Object obj) {
      return super.equals(obj);
    }

    final int getFileHashCode() {
      return this._fileHashCode;
    }

    final int getStartPosition() {
      return this._startPosition;
    }

    final int getEndPosition() {
      return this._endPosition;
    }

    final boolean isFirstKey() {
      return _bIsFirstKey;
    }

    private int getType() {
      return this._type;
    }

    /**
     * True for non-negative types, including zero.
     */
    boolean isEclipseNode() {
      if (getType() >= 0) {
        return true;
      }
      return false;
    }
  }

  /**
   * This simply returns all nodes of a certain type.
   * 
   * @param iNode node type
   * @param hashCode file hash code, currently ignored
   * @return all nodes of the type, or null if none were added
   */
  public List<Object> getType(final int iNode, final int hashCode) {
    // hashCode is not read, so nodes of every file are returned. Gives null, not an empty list,
    // for a type never added. The list follows SUB_COMPARATOR order: file hash, then start, then
    // the longer node first.
    final TreeMap<NodeKey, Object> aaa = this._nodeTable.get(iNode);

    if (aaa != null) {
      return new ArrayList<Object>(aaa.values());
    }

    return null;

  }

  /**
   * Orders by start ascending, then the longer node first, then type, so an enclosing node comes
   * before the nodes it contains. Example: spans 10-30, 10-20, 15-18 come in that order. Nodes
   * with equal start, end and type compare equal, and a TreeSet keeps only one of them.
   */
  private final class NodeComparator implements Comparator<Object> {

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object o1, Object o2) {
      int sp1 = getStartPosition(o1);
      int sp2 = getStartPosition(o2);
      if (sp1 < sp2) {
        return -1;
      } else if (sp1 > sp2) {
        return 1;
      }
      int ep1 = getEndPosition(o1);
      int ep2 = getEndPosition(o2);
      if (ep1 < ep2) {
        return 1;
      } else if (ep1 > ep2) {
        return -1;
      }
      final int type1 = getNodeType(o1);
      final int type2 = getNodeType(o2);
      return (type1 < type2) ? -1 : (type1 == type2) ? 0 : 1;
    }

  }
}
