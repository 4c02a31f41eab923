/*
 * Supplies the XAST-specific half of the generic node lookup by overriding its protected hooks.
 * Each hook is answered either by the node's own find methods or, for position-bounded searches,
 * by XASTNodeUtil over the node's whole compilation unit. Next and previous lookups come in two
 * forms: one searches the compilation unit from a position, and the other steps from a node with
 * the node's own stepping methods while skipping ignored types. Node checks skip virtual nodes
 * before the checker runs. The class keeps no fields of its own.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Node lookup for Java (XAST) nodes.
 */

public class JavaNodeLookup extends AbstractNodeLookup<IXASTNode, IXCompilationUnit> {
  // ///////////////////////////////////////////////////////////////////////////
  //
  // GET NODE
  //
  // ///////////////////////////////////////////////////////////////////////////

  @Override
  public final CheckType.CType checkNode(INodeChecker<IXASTNode, IXCompilationUnit> checker,
                               final Node<IXASTNode, IXCompilationUnit> src_node,
                               IXASTNode checkedNode) throws Exception {
    IXASTNode xastnode = checkedNode;
    // Virtual nodes never reach the checker; they always yield FALSE.
    if (xastnode.isVirtualNode()) {
      return FALSE;
    }
    CheckType.CType type = checker.check(src_node, xastnode);
    return type;
  }

  @Override
  public final IXASTNode getNextNode(final IXASTNode node_page, final int sp,
                                     final int[] parent_types,
                                     final int[] ignore_types) {
    // The starting node only supplies its compilation unit, and the search itself begins at
    // position sp, so the result need not lie near node_page.
    IXASTNode newNode = XASTNodeUtil.getNextNode(node_page.getXCompilationUnit(),
      sp,
      parent_types,
      ignore_types);
    return newNode;
  }

  @Override
  public final IXASTNode getNextNode(final IXASTNode node,
                                     final int[] parent_types,
                                     final int[] ignore_types) {
    // The parent_types argument is passed straight to the node's own stepping method, which
    // decides the scope of the walk.
    IXASTNode next = node.getNextNode(parent_types);
    while (next != null) {
      // Should ignore the specified nodes.
      int i = 0;
      // After this loop, i equals ignore_types.length only when no ignored type matched. For
      // example, with ignore types {5, 7} and a node of type 9, i ends at 2 and the node is
      // returned, while a node of type 7 breaks at i = 1 and the walk continues.
      for (i = 0; i < ignore_types.length; i++) {
        if (ignore_types[i] == next.getNodeType()) {
          break;
        }
      }
      // Return the node unless its type is ignored.
      if (ignore_types.length == i) {
        // An empty ignore_types array leaves i at 0, which equals the length, so the first next
        // node is returned unfiltered.
        break;
      }
      // Keeps stepping from the skipped node, so a run of ignored nodes is passed over; the loop
      // ends with null when no node remains.
      next = next.getNextNode(parent_types);
    }
    return next;
  }

  @Override
  public final IXASTNode getPreviousNode(final IXASTNode node_page, final int sp,
                                         final int[] parent_types,
                                         final int[] ignore_types) {
    final IXASTNode x = node_page;
    // As in the position form of getNextNode, only the compilation unit of node_page is used, and
    // the search runs backward from sp.
    IXASTNode newNode = XASTNodeUtil.getPreviousNode(x.getXCompilationUnit(),
      sp,
      parent_types,
      ignore_types);
    return newNode;

  }

  @Override
  public final IXASTNode getPreviousNode(final IXASTNode node,
                                         final int[] parent_types,
                                         final int[] ignore_types) {
    IXASTNode xastnode = node;
    IXASTNode previous = xastnode.getPreviousNode(parent_types);
    while (previous != null) {
      // Should ignore the specified nodes.
      if (ignore_types != null) {
        int i = 0;
        // Same match test as getNextNode: i reaches the array length only when the node's type is
        // absent from ignore_types.
        for (i = 0; i < ignore_types.length; i++) {
          if (ignore_types[i] == previous.getNodeType()) {
            break;
          }
        }
        // Return the node unless its type is ignored.
        if (ignore_types.length == i) {
          break;
        }
      } else {
        // A null ignore_types skips filtering entirely, so the first previous node is returned as
        // is.
        break;
      }
      previous = previous.getPreviousNode(parent_types);
    }
    return previous;
  }

  // /////////////////////////////////////////////////////////////////////////////
  // //
  // ///////// Internal Implementation Methods //////////////////////
  // //
  // /////////////////////////////////////////////////////////////////////////////

  @Override
  protected Collection<IXASTNode> getNodesFrom(IXASTNode node, int[] aNodeTypes) {
    // Searches from the given node rather than from the whole unit, and the list from findNodes is
    // returned as is.
    List<IXASTNode> nodes = node.findNodes(aNodeTypes);
    return nodes;
  }

  @Override
  protected Collection<IXASTNode> getNodesFromUnit(IXASTNode node,
                                                   int startPosition,
                                                   int length,
                                                   int[] aTypes) {
    // Position-bounded searches ignore the node's own extent and scan its whole compilation unit,
    // limited by startPosition and length.
    IXCompilationUnit cunit = node.getXCompilationUnit();
    List<IXASTNode> nodes = XASTNodeUtil.findNodes(cunit, startPosition, length, aTypes);
    return nodes;
  }

  @CheckForNull
  protected @Override
  IXASTNode getParent(@Nonnull IXASTNode node) {
    // Annotated as possibly null, so callers must handle a node that has no parent.
    return node.getParent();
  }

  @Override
  protected Collection<IXASTNode> getSubNodesFrom(final IXASTNode node, final int[] aTypes) {
    // Delegates to the node's findSubNodes, just as getNodesFrom delegates to findNodes.
    List<IXASTNode> results = node.findSubNodes(aTypes);
	   
    return results;
  }

  @Override
  protected Collection<IXASTNode> getSubNodesFromUnit(IXASTNode node,
                                                      int startPosition,
                                                      int length,
                                                      int[] aTypes) {
    IXCompilationUnit xCompilationUnit = node.getXCompilationUnit();
    // Like getNodesFromUnit, this ranges over the node's whole compilation unit, but it uses
    // findSubNodes instead of findNodes.
    return XASTNodeUtil.findSubNodes(xCompilationUnit, startPosition, length, aTypes);
  }

  @Override
  protected @Nonnull IXASTNode[] uglyWorkaroundForGenericArrayCreation(@Nonnull Collection<IXASTNode> nodes) {
    // Java cannot create an array of a generic element type, so this concrete subclass builds the
    // IXASTNode array. Sizing the array to the collection lets toArray fill it directly.
    return nodes.toArray(new IXASTNode[nodes.size()]);
  }
}
