package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Interface for different types of implementation of node lookup
 */
public interface INodeLookup<T extends INode, U extends IParsedUnit> extends ICheckerType {
  /**
   * Shared empty type list. Passed as ignore types to JavaNodeLookup, the skip loop finds no
   * match, so the first neighbouring node is returned. A zero-length array has no elements to
   * change, so one instance serves every caller.
   */
  int[] NO_TYPES = new int[0];
  /**
   * Shared zero-length error array for callers that need an empty result.
   */
  JtestError[] EMPTY_ERRORS = new JtestError[0];

  // ///////////////////////////////////////////////////////////////////////////
  //
  // GET SUB NODES
  //
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns a list of sub-nodes specified by types from node.
   *
   * @param specified_types specified node types
   * @param ignore_types    ignored node types
   * @param src_node        file node
   */
  Collection<T> getSubNodes(final int[] specified_types, final int[] ignore_types, T src_node);

  /**
   * Returns a list of sub-nodes specified by types from node.
   *
   * @param specified_types specified node types
   * @param ignore_types    ignored node types
   * @param src_node        file node
   * @param off             offset from begin
   * @param len             length from begin
   */
  @Deprecated
  Collection<T> getSubNodes(final int[] specified_types, final int[] ignore_types, T src_node, final int off,
                            final int len);

  /**
   * Returns a list of sub-nodes specified by types from node.
   *
   * @param specified_types specified node types
   * @param ignore_types    ignored node types
   * @param src_node        file node
   * @param off             offset from begin
   * @param len             length from begin
   * @param start_line      starting line position of checked area.
   * @param end_line        ending line position of checked area.
   */
  Collection<T> getSubNodes(final int[] specified_types, final int[] ignore_types, T src_node,
                            final int off, final int len, final int start_line, final int end_line);

  // ///////////////////////////////////////////////////////////////////////////
  //
  // GET NODES
  //
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns a list of nodes specified by types in source file.
   *
   * @param specified_types specified node types
   * @param ignore_types    ignored node types
   * @param src_node        file node
   */
  Collection<T> getNodes(final int[] specified_types, final int[] ignore_types, @Nonnull T src_node);

  /**
   * Returns a list of nodes specified by types from node.
   *
   * @param specified_types specified node types
   * @param ignore_types    ignored node types
   * @param src_node        file node
   * @param off             offset from begin
   * @param len             length from begin
   */
  @Deprecated
  @Nonnull
  Collection<T> getNodes(final int[] specified_types, final int[] ignore_types, T src_node, final int off,
                         final int len);

  /**
   * Returns a list of nodes specified by types from node.
   *
   * @param specified_types specified node types
   * @param ignore_types    ignored node types
   * @param src_node        file node
   * @param off             offset from begin
   * @param len             length from begin
   * @param start_line      starting line position of checked area.
   * @param end_line        ending line position of checked area.
   */
  Collection<T> getNodes(final int[] specified_types, final int[] ignore_types, T src_node,
                         final int off, final int len, final int start_line, final int end_line);

  // ///////////////////////////////////////////////////////////////////////////
  //
  // GET NODE
  //
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Returns the next valid node in the specified scope from the given node.
   */
  T getNextNode(final T node_page, final int sp, final int[] specified_types, final int[] ignore_types);

  /**
   * Steps from the given node itself. The overload taking sp, in JavaNodeLookup, uses the node
   * only to reach its compilation unit and searches from position sp. JavaNodeLookup skips nodes
   * whose type is in ignore_types and returns null when none is left; there ignore_types must not
   * be null.
   */
  T getNextNode(final T node_page, final int[] specified_types, final int[] ignore_types);

  /**
   * Returns the previous valid node in the specified scope from the given node.
   */
  T getPreviousNode(final T node_page, final int sp, final int[] specified_types, final int[] ignore_types);

  /**
   * Mirror of the getNextNode overload without sp. In JavaNodeLookup a null ignore_types is
   * accepted and the first previous node is returned; null means no previous node is left.
   */
  T getPreviousNode(final T node_page, final int[] specified_types, final int[] ignore_types);

  /**
   * Returns the closest parent who has specified type.
   *
   * @param specified_type specified node type
   * @param node           file node
   */
  T getContext(final int[] specified_type, T node);

  // ---------------------------------------------------------------------------------------------------------
  // ERROR LOOKUP
  // ---------------------------------------------------------------------------------------------------------

  /**
   * Get all results.
   */
  Collection<IJtestError> getErrors(IErrorDisplay<T, U> errorDisplay, List<T> nodes, Node<T, U> srcS) throws Exception;

  // ---------------------------------------------------------------------------------------------------------
  // CHECKER LOOKUP
  // ---------------------------------------------------------------------------------------------------------

  /**
   * Runs the given checker on the checked node.
   */
  CheckType.CType checkNode(INodeChecker<T, U> checker, Node<T, U> srcS, T checkedNode) throws Exception;

  // ///////////////////////////////////////////////////////////////////////////
  //
  // UTILITIES
  //
  // ///////////////////////////////////////////////////////////////////////////

  Collection<T> filterOut(final Collection<T> nodes, final int[] ignore_types);
}
