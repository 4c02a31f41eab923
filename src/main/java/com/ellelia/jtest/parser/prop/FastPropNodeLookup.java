package com.ellelia.jtest.parser.prop;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.xtest.common.filters.IFilter;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * An index helper for looking up nodes by line and offset.
 */
class FastPropNodeLookup implements IXPropNodeType {

  // CONSTANTS

  public static final int ALL_TYPES       = -99999;

  /**
   * ALL_TYPES, ALL_AST_TYPES and ALL_XAST_TYPES are wildcards in a type list. getTypeSet expands
   * them against the types stored at the time of the search.
   */
  public static final int ALL_AST_TYPES   = -99998;

  public static final int ALL_XAST_TYPES  = -99997;

  private static final Comparator<NodeKey> SUB_COMPARATOR			 = new SubComparator();

  private static final Comparator<NodeKey> ENCLOSING_COMPARATOR	 = new EnclosingComparator();

  // FIELDS

  private final Comparator<XPropNode> _NODE_COMPARATOR = new NodeComparator();

  /**
   * Map of node type, a TreeMap of <code>NodeKey</code>, it helps identify a node by its identified properties.
   * Line and column.
   *
   * @see TreeMap
   * @see HashMap
   * @see NodeKey
   *
   */
  private final Map<Integer, TreeMap<NodeKey, XPropNode>> _nodeTable = new HashMap<Integer, TreeMap<NodeKey, XPropNode>>();

  /**
   * <code>Map</code> object in searching history.
   * Key is the <code>String</code> object can help distinguish the same searching with a list of nodes.
   */
  private final Map<String, List> _subNodesHistory = new HashMap<String, List>();

  /**
   * Add a node in the lookup table.
   *
   * @param node the node to add, ignored if <code>null</code>.
   *
   * @see #getFileName(Object)
   * @see #getNodeType(Object)
   */
  public final void addNode(XPropNode node) {
    if(node == null) {
      return;
    }
    // Add new node to list.
    String fn      			= getFileName(node);
    // Nodes without a file get -1, the same value toFileHashCode gives for a null file, so
    // searches with a null file find them. Files are told apart only by the hash of their name, so
    // two files with the same name share keys.
    int fhc 	    		= -1;
    if(fn != null){
 	   fhc 				= fn.hashCode();
    }
    int node_type  			= getNodeType(node);
    Integer index 			= UInteger.get(node_type);
    TreeMap<NodeKey,XPropNode> list = _nodeTable.get(index);

    if(list == null) {
      // SUB_COMPARATOR ignores the type, which is enough because each type has its own map.
      list = new TreeMap<NodeKey, XPropNode>(SUB_COMPARATOR);
    }
    // A node with the same file hash, lines and columns as a stored one replaces it, because the
    // comparator returns 0. The history is not cleared here, so searches cached earlier keep their
    // old results until cleanup.
    list.put(new NodeKey(fhc, node_type, node.getStartLine(), 
    								node.getEndLine(), node.getStartColumn(), node.getEndColumn(), true), 
    					node);
    _nodeTable.put(index, list);
  }

  /**
   * Cleanup the lookup table and the search history.
   */
  public final void cleanup() {
    _nodeTable.clear();
    _subNodesHistory.clear();
  }

  /**
   * Remove the given node types from the target node type list.
   * The searching is performed in the lookup table in the way of ignoring those node types.
   *
   * @param types a list of node types.
   * @param ignore_types node types to be removed from <code>types</code>.
   *
   * @return an <code>int[]</code> that represents the real list of types for searching.
   */
  public int[] filterOutNodeTypes(final int[] types, final int[] ignore_types) {
    int[] set = null;

    // If types is null, just create a empty one.
    int[] iTypes = types;

    if(iTypes == null){
      iTypes = NO_TYPES;
    }

    // If ignore_types is null, also create a empty one
    int[] iIgnoreTypes = ignore_types;

    if(iIgnoreTypes == null){
      iIgnoreTypes = NO_TYPES;
    }

    Set<Integer> type_set = getTypeSet(iTypes);

    Set<Integer> ignore_set = getTypeSet(iIgnoreTypes);

    // If type_set contains the subset of the ignore_set,
    // remove the same elements to purify the ultimate searching requirement.
    type_set.removeAll(ignore_set);

    // Create an array as large as the set.
    set = new int[type_set.size()];

    // The array order follows HashSet iteration, not the input order, and each type appears once.
    int index = 0;

    // Transfer each type id to the array.
    for(Integer i : type_set) {
      set[index] = i.intValue();

      index++;
    }

    return set;
  }

  /**
   * Search the nodes with given searching rules.
   *
   * @param file the target <code>IFile</code>.
   * @param startLine line number to search from.
   * @param endLine line number to search to.
   * @param startOffset offset of the current line to search from.
   * @param endOffset offset of the current line to search to.
   * @param aiNodeTypes expected node types that has numeric id; if <code>null</code> or empty, an empty list is returned.
   * @param filter an optional external <code>IFilter</code> for the searching.
   *
   * @return a List object which is never <code>null</code>, that contains the found nodes.
   *
   * @see java.util.List
   */
  public final List findNodes(IFile file, int startLine, int endLine, int startOffset, int endOffset, int[] aiNodeTypes, IFilter filter) {
    if(aiNodeTypes == null || aiNodeTypes.length == 0){
      return new ArrayList();
    }
    // Calculate the hash.
    int iFileHashCode = toFileHashCode(file);

    // Create the key of "sub nodes history" map.
    String sKey = iFileHashCode + toKey(startLine, endLine, startOffset, endOffset, aiNodeTypes);

    // see if such search request has been made before.
    List list = findSubNodesHistory(sKey);

    // The history key holds the file hash, positions and types, not the filter. A repeat of the
    // same file, range and type list returns the stored list. For example,
    // toKey(3, 5, 2, 7, {1, 2}) gives "[3:2][5:7][1, 2]".
    if(list == null){
      // There is no history, to do the search.
      list = doSearch(aiNodeTypes, iFileHashCode, startLine, endLine, startOffset, endOffset);

      // Save the results to the history.
      saveToSubNodeHistory(sKey, list);
    }

    // A fresh list is returned each time, so callers cannot change the cached one. The filter is
    // applied only here, after caching.
    List clone_list = new ArrayList();

    if(filter != null) {
      // There is a filter, to do a further checking.
      for(Object n : list) {
        if(filter.accepts(n)) {
          clone_list.add(n);
        }
      }

      return clone_list;
    }

    // There is no filter, so accept all.
    clone_list.addAll(list);

    return clone_list;
  }

  /**
   * Returns a list of nodes that has given type.
   *
   * @param nodeType int value
   * @param hashCode not used
   *
   * @return the nodes of the given type, or <code>null</code> if there are none registered.
   *
   * @see #findNodes(IFile, int, int, int, int, int[], IFilter)
   */
  public List<Object> getType(int nodeType, int hashCode){
    List<Object> list = null;
    // This is keyed by type only, so nodes of every file are returned, in SUB_COMPARATOR order.
    TreeMap<NodeKey,XPropNode> nodes = _nodeTable.get(nodeType);
    if(nodes!=null){
   	 list = new ArrayList<Object>();
   	 list.addAll(nodes.values());
    }
    return list;
  }

  /**
   * Hook for cleaning up a node, which by default does nothing.
   *
   * @param node the target object.
   */
  protected void cleanupNode(final Object node){
    return;
  }

  /**
   * Get the name of the file that contains the given node.
   *
   * @param node the target node.
   *
   * @return the name of the file, or <code>null</code> if it is not available.
   */
  protected String getFileName(final Object node){
    String fn = null;

    if(node instanceof XPropNode){
      IXPropFile pfile = ((IXPropNode) node).getPropertyFile();

      if(pfile != null){
        fn = pfile.getFile().getName();
      }
    }

    return fn;
  }

  protected int getNodeType(Object node){
    if(node instanceof XPropNode){
      return (((XPropNode) node).getNodeType());
    }

    return -1;
  }

  // PRIVATE METHODS

  private final List doSearch(final int[] aiNodeTypes, final int iFileHashCode, int startLine, int endLine, int startOffset, int endOffset){
	SortedMap<NodeKey,XPropNode> sorted_map = null;
	
	// Called with NO_TYPES only to expand the wildcards and drop duplicate types.
	int[] iCompleteTypes = filterOutNodeTypes(aiNodeTypes, NO_TYPES);
    
    // _NODE_COMPARATOR compares end line, end column and then type, so nodes of different types
    // that end at the same place are all kept. The list comes out sorted by end position.
    Set<XPropNode> set = new TreeSet<XPropNode>(_NODE_COMPARATOR);
   
    for(int i = 0; i < iCompleteTypes.length; i++){
      // Start searching
      TreeMap<NodeKey, XPropNode> node_map = _nodeTable.get(UInteger.get(iCompleteTypes[i]));

      if(node_map != null && node_map.size() > 0){
        // Create sub-map for the current range.
        sorted_map = node_map.subMap(new NodeKey(iFileHashCode, iCompleteTypes[i], startLine, endLine, startOffset, endOffset, true), 
    					new NodeKey(iFileHashCode, iCompleteTypes[i], endLine, endLine, endOffset + 1, endOffset + 1, false));
    	        
    	if(sorted_map != null){
         	set.addAll(sorted_map.values());
        }
      }
    }

    // Break out the values
    List<Object> list = new ArrayList<Object>(set);
        
    return list;
  }

  /**
   * Get the value of "history" associated with the given search key.
   * It can be <code>null</code>.
   *
   * @param key <code>String</code> object which indicates a specific node search criteria.
   *
   * @return a <code>List</code> which contains a bunch of objects.
   */
  private List findSubNodesHistory(final String key) {
    List list = _subNodesHistory.get(key);

    return list;
  }

  private Set<Integer> getTypeSet(final int[] types) {
    Set<Integer> type_set = new HashSet<Integer>();

    Set<Integer> set = null;

    // If the types array contains:
    // 1. ALL_TYPES: including both AST nodes and XAST nodes;
    // 2. ALL_AST_TYPES
    // 3. ALL_XAST_TYPES
    for(int i = 0; i < types.length; i++){
      // ALL_TYPES replaces whatever was collected and ends the loop, so entries after it are
      // ignored.
      if(types[i] == ALL_TYPES) {
        // Use all node type in node table; copied so that callers cannot modify the table.
        type_set = new HashSet<Integer>(_nodeTable.keySet());

        // Jump out.
        break;
      }
      else if(types[i] == ALL_AST_TYPES) {
        // Use all AST related node type in node table.
        Set<Integer> keys = _nodeTable.keySet();
        for(Integer key : keys) {
          int iKey = key.intValue();

          // Positive types count as AST types and negative ones as XAST types. Type 0 is in
          // neither, so only ALL_TYPES or naming it selects it.
          if(iKey > 0){
            type_set.add(key);
          }
        }
      }
      else if(types[i] == ALL_XAST_TYPES) {
        // Use all XAST related node type in node table.
        Set<Integer> keys = _nodeTable.keySet();
        for(Integer key : keys) {
          int iKey = key.intValue();
          if(iKey < 0){
            type_set.add(key);
          }
        }
      }
      else{
        type_set.add(UInteger.get(types[i]));
      }
    }

    set = type_set;

    return set;
  }

  private void saveToSubNodeHistory(String key, List list) {
    _subNodesHistory.put(key, list);
  }

  private static String getPositionStamp(int line, int offset) {
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    sb.append(line);
    sb.append(':');
    sb.append(offset);
    sb.append(']');

    return sb.toString();
  }

  private static int toFileHashCode(final IFile file) {
    // -1 matches the value addNode stores for nodes without a file.
    if(file == null) {
      return -1;
    }

    return file.getName().hashCode();
  }

  /**
   * Type order is kept, so the same types in another order give a different key and a separate
   * history entry.
   */
  private static String toKey(int startLine, int endLine, int startOffset, int endOffset, int[] aTypes) {
    StringBuilder sb = new StringBuilder();
    sb.append(getPositionStamp(startLine, startOffset));
    sb.append(getPositionStamp(endLine, endOffset));
    sb.append("[");
    for(int i = 0; i < aTypes.length; i++) {
      if (0 != i) {
        sb.append(", "); //$NON-NLS-1$
      }
      sb.append(aTypes[i]);
    }
    sb.append("]");

    return sb.toString();
  }

  // INNER CLASSES

  private static final class SubComparator implements Comparator<NodeKey> {

    /**
     * Keys sort by file hash, then start line ascending. On an equal start line, the larger end
     * line sorts first. When both lines are equal, start column sorts ascending, then end column.
     * For stored keys, where isFirstKey is true, the larger end column comes first, so the wider
     * node precedes the narrower one. Only k1's flag decides the end-column order.
     */
    public int compare(NodeKey k1, NodeKey k2) {
      // Identify in the following order: file hash code -> start line ->
      // end line -> start offset -> end offset

      int fhc1 = k1.getFileHashCode();
      int fhc2 = k2.getFileHashCode();
      if(fhc1 == fhc2) {
        int startLine1 = k1.getStartLine();
        int startLine2 = k2.getStartLine();
        int endLine1 = k1.getEndLine();
        int endLine2 = k2.getEndLine();
        if(startLine1 == startLine2 && endLine1 == endLine2) {
          // Compare start offset -> end offset
          int sp1 = k1.getStartColumn();
          int sp2 = k2.getStartColumn();

          if(sp1 < sp2) {
            return -1;
          }

          if(sp1 > sp2) {
            return 1;
          }

          int ep1 = k1.getEndColumn();
          int ep2 = k2.getEndColumn();
          if(ep1 < ep2) {
            return (k1.isFirstKey()) ? 1 : -1;
          }
          else if(ep1 > ep2) {
            return (k1.isFirstKey()) ? -1 : 1;
          }

          return 0;
        }
        else if(startLine1 < startLine2){
          return -1;
        }
        else if(startLine1 > startLine2){
          return 1;
        }
        else{
          // start line1 = startLine2, now endLine1 ?= endLine2
          if(endLine1 < endLine2) {
            return 1;
          }
          else if(endLine1 > endLine2){
            return -1;
          }

          return 0;
        }
      }
      else if(fhc1 < fhc2) {
        return -1;
      }

      return 1;
    }

  }

  /**
   * Compare two nodes:
   * 1. Line number;
   * 2. Offset;
   * 3. Types;
   *
   */
  private final class NodeComparator implements Comparator<XPropNode> {

    public int compare(XPropNode o1, XPropNode o2){
      // Compare encloseLine -> endOffset -> Types
      int encloseLine1 = o1.getEndLine();
      int encloseLine2 = o2.getEndLine();

      if(encloseLine1 == encloseLine2){
        int enclosePos1 = o1.getEndColumn();
        int enclosePos2 = o2.getEndColumn();

        if(enclosePos1 < enclosePos2){
          return -1;
        }
        else if(enclosePos1 > enclosePos2){
          return 1;
        }
      }
      else if(encloseLine1 < encloseLine2){
        return -1;
      }
      else if(encloseLine1 > encloseLine2){
        return 1;
      }

      int type1 = getNodeType(o1);
      int type2 = getNodeType(o2);
      return (type1 < type2) ? -1 : ((type1 == type2) ? 0 : 1);
    }
  }

  /**
   * Compare two nodes:
   * 1. Line number;
   * 2. Offset;
   *
   */
  private static final class EnclosingComparator implements Comparator<NodeKey>{

    public int compare(NodeKey n1, NodeKey n2){
  
      // Compare encloseLine -> endOffset
      int encloseLine1 = n1.getEndLine();
      int encloseLine2 = n2.getEndLine();

      if(encloseLine1 == encloseLine2){
        int enclosePos1 = n1.getEndColumn();
        int enclosePos2 = n2.getEndColumn();

        if(enclosePos1 == enclosePos2)
          return 0;
        else if(enclosePos1 < enclosePos2)
          return -1;
        else
          return 1;
      }
      else if (encloseLine1 < encloseLine2)
        return -1;

      return 1;
    }

  }

  /**
   * TreeMap orders these keys by the comparator alone. equals and hashCode ignore the first-key
   * flag.
   */
  private static class NodeKey{
    private final int _fileHashCode;
    private final int _type;
    private final int _startLine;
    private final int _endLine;
    private final int _startColumn;
    private final int _endColumn;
    /**
     * True for stored keys and the lower search bound, false for the upper bound. Only
     * SUB_COMPARATOR reads it.
     */
    private final boolean _bIsFirstKey;

    NodeKey(int fileHashCode, int type, int startLine, int endLine,
             int startOffset, int endOffset, boolean bIsFirst){
      _fileHashCode = fileHashCode;
      _type         = type;
      _startLine    = startLine;
      _endLine      = endLine;
      _startColumn = startOffset;
      _endColumn  = endOffset;
      _bIsFirstKey = bIsFirst;
    }
    
    @Override
    public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NodeKey other = (NodeKey) obj;
		if (_endLine != other._endLine)
			return false;
		if (_endColumn != other._endColumn)
			return false;
		if (_fileHashCode != other._fileHashCode)
			return false;
		if (_startLine != other._startLine)
			return false;
		if (_startColumn != other._startColumn)
			return false;
		if (_type != other._type)
			return false;
		return true;
    }
    
    public int hashCode(){
    	final int prime 	= 31;
    	int result 			= 1;
    	result 				= prime * result + _endLine;
		result 				= prime * result + _endColumn;
		result 				= prime * result + _fileHashCode;
		result 				= prime * result + _startLine;
		result 				= prime * result + _startColumn;
		result 				= prime * result + _type;
		return result;

    }

    final int getEndColumn(){
      return _endColumn;
    }

    final int getEndLine(){
      return _endLine;
    }

    final int getFileHashCode(){
      return _fileHashCode;
    }

    final int getStartColumn(){
      return _startColumn;
    }

    final int getStartLine(){
      return _startLine;
    }

    final boolean isFirstKey(){
      return _bIsFirstKey;
    }

  }

  private static final int[] NO_TYPES  			 		= new int[0];

  
}
