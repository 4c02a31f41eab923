package com.ellelia.jtest.standards.rules.framework.java;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.rules.framework.java.exception.OverMaxErrorLimitException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class Node<T extends INode, U extends IParsedUnit> implements ICheckerType, IConstant, IJtestLogger {

  public enum CONTEXT_NODE {
    TRUE, FALSE;
  };

  private final JtestRule<T, U> _rule;

  private IErrorDisplay<T, U> _errorFormat = null;
  private Map<Object, Object> _attributes = new HashMap<Object, Object>();
  private INodeChecker<T, U> _checker = null;
  private Node<T, U> _headNode = null;
  private Node<T, U> _previousNode = null;
  private T _currentJavaNode = null;
  private T _previousJavaNode = null;

  private final boolean _isContext;
  private CheckType.CType _checkerType;
  private final int[] _nodeTypes;// the node type value
  private NodeCollector<T, U> _collector; // node collector
  private final List<Node<T, U>> _subNodeList;
  private final String _filePath;
  private int _subNodeIndex;

  /**
   * Stores per-thread global state (collector table and attribute tables). It is created lazily via
   * ThreadLocal.initialValue.
   */
  private static final class Global {
    private static final ThreadLocal<Global> LOCAL = new ThreadLocal<Global>() {
      @Override
      protected Global initialValue() {
        return new Global();
      }
    };

    private final Map<String/* Collector Label */, NodeCollector> _collectorTable =
      new HashMap<String, NodeCollector>();

    /*
     * Table of global attributes shared by all nodes, accessed through the global attribute methods of Node.
     */
    private final Map<Object, Object> _globalAttributes = new HashMap<Object, Object>();

    private final Map<Object, Object> _ruleAttributes = new HashMap<Object, Object>();

    private static Global getThreadInstance() {
      return LOCAL.get();
    }

    static Map<String, NodeCollector> getCollectorTable() {
      return getThreadInstance()._collectorTable;
    }

    static Map<Object, Object> getGlobalAttributes() {
      return getThreadInstance()._globalAttributes;
    }

    static Map<Object, Object> getRuleAttributes() {
      return getThreadInstance()._ruleAttributes;
    }
  }

  /**
   * @param sCollectorLabel String
   * @return NodeCollector
   */
  static public <T extends INode, U extends IParsedUnit> NodeCollector<T, U> findCollector(String sCollectorLabel) {
    if (sCollectorLabel == null)
      return null;
    return Global.getCollectorTable().get(sCollectorLabel);
  }

  /**
   * get the name of the int type
   *
   * @param type int
   * @return String - name of this type
   */
  public static String getTypeName(int type) {
    return getTypeName(new int[] { type });
  }

  /**
   * Names are joined with commas and the last comma is removed: two types give "name1,name2", and
   * an empty array gives "".
   */
  public static String getTypeName(int[] types) {
    StringBuilder name = new StringBuilder("");
    for (int i = 0; i < types.length; i++) {
      name.append(XASTNodeUtil.getTypeName(types[i]).concat(","));
    }
    if (name.length() != 0)
      name.deleteCharAt(name.length() - 1);
    return name.toString();
  }

  public Node(int[] aiNodeTypes, JtestRule<T, U> rule, String sFilePath) {
    this(Optional.fromNullable(aiNodeTypes), CONTEXT_NODE.FALSE, rule, sFilePath);
  }

  /**
   * Create a node with a single node type or abstract node type
   *
   * @param node_type int
   */
  public Node(int node_type, JtestRule<T, U> rule, String sFilePath) {
    this(Optional.of(new int[] { node_type }), CONTEXT_NODE.FALSE, rule, sFilePath);
  }

  /**
   * @param node_type int
   * @param context CONTEXT_NODE true -> procedure node type false -> other node type
   */
  private Node(int node_type, CONTEXT_NODE context, JtestRule<T, U> rule, String sFilePath) {
    this(Optional.of(new int[] { node_type }), context, rule, sFilePath);
  }

  /**
   * @param nodeTypes Optional<int[]>
   * @param context CONTEXT_NODE true -> context node type false -> other node
   * @param rule JtestRule<T, U>
   * @param sFilePath String
   */
  private Node(Optional<int[]> nodeTypes, CONTEXT_NODE context, JtestRule<T, U> rule, String sFilePath) {

    // A null type array becomes INodeLookup.NO_TYPES.
    _nodeTypes = nodeTypes.or(INodeLookup.NO_TYPES);
    _filePath = sFilePath;
    _rule = rule;
    _collector = null;
    _subNodeIndex = 0;
    _isContext = CONTEXT_NODE.TRUE.equals(context);
    _checkerType = TRUE;
    _subNodeList = new ArrayList<Node<T, U>>();
    _attributes = new HashMap<Object, Object>();
  }

  // _nodeTypes accessor
  public int[] getNodeType() {
    return _nodeTypes;
  }

  /**
   * Check if the input node type is a part of this node type(_nodeType)
   *
   * @param type Object
   * @return boolean
   */
  public boolean isInNodeTypes(int type) {
    for (int i = 0; i < _nodeTypes.length; i++) {
      if (_nodeTypes[i] == type)
        return true;
    }
    return false;
  }

  // checker accessor
  public void setNodeChecker(INodeChecker<T, U> checker) {
    _checker = checker;
  }

  /**
   * @return String - the file path given to this node
   */
  public String getFilePath() {
    return _filePath;
  }

  // errorFormat accessor
  public void setErrorDisplay(IErrorDisplay<T, U> ierror) {
    _errorFormat = ierror;
  }

  public void setAttribute(Object attribute_name, Object attribute_value) {
    // Null names and values are never stored, so a null from getAttribute always means the
    // attribute is absent.
    if ((attribute_name == null) || (attribute_value == null))
      return;
    _attributes.put(attribute_name, attribute_value);
  }

  public boolean containsAttribute(Object attribute_name) {
    if (attribute_name == null)
      return false;
    return _attributes.containsKey(attribute_name);
  }

  public Object getAttribute(Object attribute_name) {
    if (attribute_name == null)
      return null;
    return _attributes.get(attribute_name);
  }

  // attribute accessor
  public int getAttributeSize() {
    return _attributes.size();
  }

  /**
   * @param attribute_name Object
   * @return boolean
   */
  public boolean isAttributeExisted(Object attribute_name) {
    if (_attributes.get(attribute_name) != null)
      return true;
    return false;
  }

  /*************************************/
  /* Following is the global attribute */
  /*************************************/

  // global attribute operation
  /**
   * remove the global attributes
   */
  private static void resetGlobalAttributes() {
    Global.getGlobalAttributes().clear();
  }

  private static void resetRuleAttributes() {
    Global.getRuleAttributes().clear();
  }

  static void resetAllAttributes() {
    resetRuleAttributes();
    resetGlobalAttributes();
  }

  /**
   * set the global attribute
   *
   * @param name Object
   * @param value Object
   */
  public static void setGlobalAttribute(Object name, Object value) {
    if (name == null || value == null)
      return;
    Global.getGlobalAttributes().put(name, value);
  }

  /**
   * check whether one attribute exists
   *
   * @param attribute_name Object
   * @return boolean
   */
  public static boolean containsGlobalAttribute(Object attribute_name) {
    if (attribute_name == null)
      return false;
    return Global.getGlobalAttributes().containsKey(attribute_name);
  }

  /**
   * get the global attribute
   *
   * @return Object
   */
  public static Object getGlobalAttribute(Object attribute_name) {
    if (attribute_name == null)
      return null;
    return Global.getGlobalAttributes().get(attribute_name);
  }

  public static boolean isGlobalAttributeExisted(Object attribute_name) {
    if (Global.getGlobalAttributes().get(attribute_name) != null) {
      return true;
    }
    return false;
  }

  /**
   * Set the attribute via a global table so it is accessible in all rule nodes.
   */
  public static void setRuleAttribute(Object attribute_name, Object attribute_value) {
    if (attribute_name == null || attribute_value == null)
      return;
    Global.getRuleAttributes().put(attribute_name, attribute_value);
  }

  /**
   * @param attribute_name - key of the value to be retrieved
   * @return the retrieved object which is stored by setRuleAttribute, null is returned if the key does not exist
   */
  public static Object getRuleAttribute(Object attribute_name) {
    if (attribute_name == null) {
      return null;
    }
    return Global.getRuleAttributes().get(attribute_name);
  }

  // end of global attribute

  // collector operation
  public void setCollector(String label, CollectorScope.Scope scope) {
    // Registered in the per-thread table under its label. A later collector with the same label
    // replaces this one in the table, and findCollector then returns the newer one.
    _collector = new NodeCollector<T, U>(this, label, scope);
    if (_rule != null)
      _collector.setCollectorData(_rule.getCollectorData());
    Global.getCollectorTable().put(label, _collector);
  }

  public boolean hasCollector() {
    if (_collector != null)
      return true;
    return false;
  }

  private void resetLocalCollector() {
    if (!hasCollector() || !_collector.isLocalScope())
      return;
    _collector.clearCollector();
  }

  private void resetNodeAttributes() {
    if (getAttributeSize() > 0) {
      _attributes.clear();
    }
  }

  public NodeCollector<T, U> getCollector() {
    return _collector;
  }

  public void setCollectorChecker(ICollectorChecker checker) {
    if (hasCollector())
      _collector.setChecker(checker);
  }

  public void addCollectorFilter(ICollectorFilter<T> filter, String other_collector_label) {
    addCollectorFilter(filter, other_collector_label, false);
  }

  public void addCollectorFilter(ICollectorFilter<T> filter, String other_collector_label, boolean is_filtered) {
    if (hasCollector())
      _collector.addFilter(filter, other_collector_label, is_filtered);
  }

  // end of collector operation

  /**
   * Connect current node to next node
   *
   * @param nextnode next node to connect
   */
  public void next(final Node<T, U> nextnode) {
    if (nextnode != null) {
      // A node cannot be its own sub-node.
      Preconditions.checkArgument(!this.equals(nextnode), "Cannot visit itself in next Node.");
      // Set collector data
      NodeCollector<T, U> collector = nextnode.getCollector();
      if (collector != null) {
        collector.setCollectorData(_rule.getCollectorData());
      }
      _subNodeList.add(nextnode);
    }
  }

  /**
   * if the last node is a procedure node using node-context to connect last node and next node
   *
   * @param node_type int next node type
   * @return Node<T, U> new created context node
   */
  public Node<T, U> context(int node_type) {
    // The new context node shares this node's rule and file path and is appended as the next
    // sub-node. Build its chain on the returned node.
    Node<T, U> context = new Node<T, U>(node_type, CONTEXT_NODE.TRUE, this.getRule(), this.getFilePath());
    _subNodeList.add(context);
    return context;
  }

  public boolean isContext() {
    return _isContext;
  }

  public Node<T, U> getPreviousNode() {
    return _previousNode;
  }

  public Node<T, U> getHeadNode() {
    return _headNode;
  }

  private JtestRule<T, U> getRule() {
    return _rule;
  }

  /**
   * Run this node and its sub nodes on the given root node.
   *
   * @param node The root java node
   */
  public void run(@Nonnull T node) throws Exception {
    // @Nonnull is only an annotation, so a null root is rejected here, before the try block, and
    // none of the resets in the finally blocks run.
    if (node == null) {
      throw new IllegalArgumentException("Node cannot be null !");
    }
    try {
      INodeLookup<T, U> lookup = _rule.getNodeLookup();
      if (lookup == null) {
        error("Node Lookup cannot be null in rule: " + _rule.getId());
        return;
      }
      // Every node of this node's types found under the root is a head candidate, and each one is
      // checked against the whole chain of sub-nodes in turn.
      Collection<T> nodes = lookup.getNodes(_nodeTypes, INodeLookup.NO_TYPES, node);
      for (Iterator<T> itr = nodes.iterator(); itr.hasNext();) {
        T current = itr.next();
        try {
          setCurrentJavaNode(current);
          // This node is the head for the whole chain; copyToSubNode passes it down to every
          // sub-node.
          setHeadNode(this);

          CheckType.CType checktype = checkCurrentNode();
          // Sub-nodes are visited in the order they were added, and the walk stops at the first
          // result that is not TRUE. An error is reported only if every step stays TRUE.
          while (checktype.isTrue() && !isEndOfSubNode()) {
            checktype = checkSubNode();
          }

          if (checktype.isTrue()) {
            addError();
          }
        }
        finally {
          // Runs for each candidate, even when a check throws. The next candidate starts again at
          // the first sub-node, and all collectors except this node's own are emptied. This node's
          // collector keeps growing across candidates and is judged once, after the loop.
          resetSubNodes();
          clearSubCollectors();
          // Global attributes last for one candidate; rule attributes last for the whole run.
          resetGlobalAttributes();
        }
      }

      // The head collector is checked and reported once, after all candidates have been added to
      // it.
      checkAndAddCollectorErrors();
    }
    catch (OverMaxErrorLimitException e) {
      // We do not need to throw it, just skip it.
    }
    finally {
      _tab = 0;
      resetRuleAttributes();
    }
  }

  public INodeChecker<T, U> getNodeChecker() {
    return _checker;
  }

  public Node<T, U>[] getSubNodeList() {
    // Returns a new array; changing it does not change the sub-node list.
    return _subNodeList.toArray(new Node[_subNodeList.size()]);
  }

  public IErrorDisplay<T, U> getErrorDisplay() {
    return _errorFormat;
  }

  @Override
  public String toString() {
    return (_currentJavaNode == null) ? "null" : _currentJavaNode.toString();
  }

  static void clearCollectorTable() {
    Global.getCollectorTable().clear();
  }

  /**
   * check the context node.
   *
   * @throws Exception
   */
  private void visitContextNode() throws Exception {

    // A context node is not searched for among descendants. It is the single node of its types
    // that the lookup's getContext returns for the parent's match.
    if (findContextNode(getPreviousJavaNode())) {
      // do not clear context node
      CheckType.CType checktype = checkCurrentNode();
      while (checktype.isTrue() && !isEndOfSubNode()) {
        checktype = checkSubNode();
      }
      if (checktype.isTrue()) {
        addError();
      }
      setCheckerType(checktype);
    }
    else {
      setCheckerTypeToFalse();
    }
    // Rewinds this node's sub-nodes so the next visit starts from the first one.
    resetSubNodes();
  }

  /**
   * check the non-context node.
   *
   * @throws Exception
   */
  private void visitNextNode() throws Exception {

    INodeLookup<T, U> lookup = _rule.getNodeLookup();
    if (lookup == null) {
      error("Node Lookup cannot be null in rule: " + _rule.getId());
      return;
    }
    final T previous = getPreviousJavaNode();
    CheckType.CType real_type = TRUE;
    // The search starts at the node the parent matched, not at the rule's root.
    Collection<T> nodes = lookup.getNodes(_nodeTypes, INodeLookup.NO_TYPES, previous);

    for (Iterator<T> itr = nodes.iterator(); itr.hasNext();) {

      T current = itr.next();

      // The lookup may return the starting node itself, and it must not count as its own follower.
      if (current.equals(previous) == true) {
        continue;
      }

      setCurrentJavaNode(current);

      CheckType.CType checktype = checkCurrentNode();
      while (checktype.isTrue() && !isEndOfSubNode()) {
        checktype = checkSubNode();
      }

      if (checktype.isTrue()) {
        addError();
      }
      // Each candidate walks the sub-nodes from the first one.
      resetSubNodes();

      // A collector node looks at every candidate, and its result is decided later by
      // checkCollector, not by this loop.
      if (hasCollector()) {
        continue;
      }
      // real_type starts as TRUE and only changes just before a break. So the node's result is
      // FALSE once any candidate returns FALSE, and TRUE otherwise. Errors already added for
      // earlier candidates stay.
      if (checktype.isFalse()) {
        real_type = FALSE;
        break;
      }
      if (checktype.isTrueAndSkip()) {
        real_type = TRUE;
        break;
      }
      if (real_type.isTrue()) {
        continue;
      }
      real_type = checktype;
    } // end of for

    // With no candidates at all, the chain fails here; collector nodes ignore this.
    if (nodes.size() == 0)
      setCheckerTypeToFalse();
    else
      setCheckerType(real_type);
  }

  /**
   * Check the subnode
   *
   * @return the checker type of this node
   * @throws Exception
   */
  private CheckType.CType visit() throws Exception {

    incTab();
    if (isContext())
      visitContextNode();
    else
      visitNextNode();
    // Collector errors are added before a local collector is cleared. Reversing these two steps
    // would report nothing.
    checkAndAddCollectorErrors();

    resetLocalCollector();

    decTab();
    // The result is handed back to the caller and the field is reset to TRUE, so the next visit
    // starts clean.
    return getAndResetCheckerType();
  }

  /**
   * visit subnode
   *
   * @throws Exception
   */
  private CheckType.CType visitSubNode() throws Exception {

    final Node<T, U> subnode = getSubNode();

    if (subnode == null) {
      // A missing sub-node neither passes nor fails the chain.
      return DONT_CARE;
    }
    else {
      copyToSubNode(subnode);
      return subnode.visit();
    }
  }

  /**
   * copy neccessary information to subnode
   *
   * @param subnode Node<T, U>
   */
  private void copyToSubNode(Node<T, U> subnode) {
    if (subnode == null)
      return;
    subnode.setPreviousNode(this);
    subnode.setHeadNode(getHeadNode());
    // The sub-node searches relative to the Java node this node matched.
    subnode.setPreviousJavaNode(getCurrentJavaNode());
  }

  private CheckType.CType checkSubNode() throws Exception {
    CheckType.CType check = visitSubNode();
    if (check.isFalse()) {
      // One failing sub-node fails this node too, unless this node has a collector.
      setCheckerTypeToFalse();
    }
    return check;

  }

  private boolean isEndOfSubNode() {
    if (_subNodeList == null) {
      return true;
    }
    if (_subNodeList.isEmpty()) {
      return true;
    }
    else {
      if (_subNodeIndex < _subNodeList.size()) {
        return false;
      }
      else {
        return true;
      }
    }
  }

  private Node<T, U> getSubNode() {
    if (isEndOfSubNode()) {
      return null;
    }
    else {
      // Post-increment: the index moves past the returned sub-node, so each call yields the next
      // one.
      return _subNodeList.get(_subNodeIndex++);
    }
  }

  public T getCurrentJavaNode() {
    return _currentJavaNode;
  }

  public T getPreviousJavaNode() {
    return _previousJavaNode;
  }

  private CheckType.CType getAndResetCheckerType() {
    final CheckType.CType type = _checkerType;
    setCheckerTypeToTrue();
    return type;
  }

  /**
   * check whether the current node matches the property.
   *
   * @throws Exception
   */
  private CheckType.CType checkCurrentNode() throws Exception {

    // A node without a checker matches every node the lookup returns.
    if (_checker == null) {
      return TRUE;
    }

    INodeLookup<T, U> lookup = _rule.getNodeLookup();
    if (lookup == null) {
      error("Node Lookup cannot be null in rule: " + _rule.getId());
      return FALSE;
    }
    final CheckType.CType type = lookup.checkNode(_checker, this, getCurrentJavaNode());
    // A null result from the checker counts as FALSE.
    return Optional.fromNullable(type).or(FALSE);
  }

  private void setPreviousNode(Node<T, U> node) {
    _previousNode = node;
  }

  private void setHeadNode(Node<T, U> node) {
    _headNode = node;
  }

  private void setCurrentJavaNode(T node) {
    _currentJavaNode = node;
  }

  private void setPreviousJavaNode(T node) {
    _previousJavaNode = node;
  }

  /**
   * go to parent & find the neccessary context node.
   *
   * @return true if the context node was found, otherwise false
   */
  private boolean findContextNode(final T previous) {

    if (previous == null) {
      return false;
    }

    final T temp = _rule.getNodeLookup().getContext(_nodeTypes, previous);
    if (temp != null) {
      // The context node becomes the current node, and the previous node is kept for its own
      // sub-nodes.
      setCurrentJavaNode(temp);
      setPreviousJavaNode(previous);
      return true;
    }
    return false;
  }

  private void addToCollector(T node) {
    if (_collector == null || node == null) {
      return;
    }
    _collector.add(node);
  }

  private void addError(T node) throws Exception {
    addErrors(Collections.singletonList(node));
  }

  private void addErrors(List<T> nodes) throws Exception {

    INodeLookup<T, U> lookup = _rule.getNodeLookup();
    if (lookup == null) {
      error(MessageFormat.format("Node Lookup cannot be null in rule: {0}", _rule.getId()));
      return;
    }
    final Collection<IJtestError> errors = lookup.getErrors(_errorFormat, nodes, this);
    for (IJtestError error : errors) {
      if (error != null) {
        _rule.addError(error);
      }
    }
  }

  private void addError() throws Exception {
    // A node with a collector gathers matches instead of reporting them. A node with neither a
    // collector nor an error display reports nothing.
    if (hasCollector()) {
      addToCollector(getCurrentJavaNode());
    }
    else if (_errorFormat != null) {
      addError(getCurrentJavaNode());
      // Attributes are cleared after each report so values from one match do not reach the next.
      resetNodeAttributes();
    }
  }

  private void checkAndAddCollectorErrors() throws Exception {
    if (checkCollector()) {
      addCollectorErrors();
    }
    if (hasCollector()) // reset node attribute when reach leaf node of AST tree
    {
      resetNodeAttributes();
    }
  }

  private boolean checkCollector() throws Exception {
    if (!hasCollector())
      return false;

    ICollectorChecker checker = getCollector().getChecker();
    if (checker == null) {
      // checkCollector sets _checkerType directly, because the setCheckerType methods ignore nodes
      // with a collector. With no collector checker, the collector always counts as valid.
      _checkerType = TRUE;
      return true;
    }

    ICollectorData<T, U> collectorData = _rule.getCollectorData();
    if (collectorData == null) {
      error("ICollectorData cannot be null in rule: " + _rule.getId());
      _checkerType = FALSE;
      return false;
    }

    if (collectorData.isValidCollector(checker, getCollector().getFilteredCollector(), this)) {
      _checkerType = TRUE;
      return true;
    }
    else {
      _checkerType = FALSE;
      return false;
    }
  }

  private void addCollectorErrors() throws Exception {
    if (_errorFormat != null) {
      final List<T> nodes = _collector.getFilteredCollector();
      addErrors(nodes);
    }
  }

  private void setCheckerTypeToTrue() {
    _checkerType = TRUE;
  }

  private void setCheckerTypeToFalse() {
    // A collector node keeps the result that checkCollector set.
    if (!hasCollector()) {
      _checkerType = FALSE;
    }
  }

  private void setCheckerType(CheckType.CType type) {
    if (!hasCollector()) {
      _checkerType = type;
    }
  }

  private void resetSubNodes() {
    _subNodeIndex = 0;
  }

  private void clearSubCollectors() {
    for (Iterator<String> i = Global.getCollectorTable().keySet().iterator(); i.hasNext();) {
      String label = i.next();
      // This node's own collector is skipped so its matches survive from one candidate to the
      // next.
      if (hasCollector() && _collector.getLabel().equals(label)) {
        continue;
      }
      NodeCollector collector = findCollector(label);
      if (collector == null)
        continue;
      collector.clearCollector();
    }
  }

  private int _tab = 0;

  private void incTab() {
    _tab++;
  }

  private void decTab() {
    _tab--;
  }

}
