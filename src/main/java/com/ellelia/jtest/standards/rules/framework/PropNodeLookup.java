/*
 * Gives the shared node-lookup framework its properties-file navigation by forwarding each query
 * to the matching IXPropNode or IXPropFile method. The sibling walks fetch the next or previous
 * node of the requested types and keep stepping while the found node's type is listed in
 * ignore_types. Range queries search by line and column and then drop ignored types through the
 * inherited filterOut. Every variant that takes a character offset (sp or startPosition) throws
 * UnsupportedOperationException, so properties-file rules must use the line-and-column or
 * node-based forms.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.rules.framework.java.AbstractNodeLookup;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collection;
import java.util.List;

public class PropNodeLookup extends AbstractNodeLookup<IXPropNode, IXPropFile> {
    
    @Override
    public final CheckType.CType checkNode(INodeChecker<IXPropNode, IXPropFile> checker, Node<IXPropNode, IXPropFile> node, IXPropNode pnode) throws Exception {
        // The check is left entirely to the checker; its CheckType result and any exception are
        // returned unchanged.
        return checker.check(node, pnode);
    }

    @Override
    public final IXPropNode getNextNode(IXPropNode node_page, int sp, int[] types, int[] ignore_types) {
        throw new UnsupportedOperationException("Not implemented in IXPropNode");
    }

    @Override
    public final IXPropNode getNextNode(IXPropNode node, int[] types, int[] ignore_types) {
        // Each later candidate is fetched from the rejected one with the same types, so the walk
        // keeps moving forward from node.
        IXPropNode next = node.getNextNode(types);
        while (next != null) {
            // skip nodes whose type is in ignore_types
            boolean ignored = false;
            // ignore_types must be non-null here, because there is no null guard as in
            // getPreviousNode. For example, with ignore_types {5}, candidates of types 5, 5 and 3
            // give the third one.
            for (int i = 0; i < ignore_types.length; i++) {
                if (ignore_types[i] == next.getNodeType()) {
                    ignored = true;
                    break;
                }
            }
            if (!ignored) {
                return next;
            }
            next = next.getNextNode(types);
        }
        // Reached only when the chain of candidates runs out, so this returns null.
        return next;
    }
    
    @Override
    protected Collection<IXPropNode> getNodesFrom(IXPropNode node, int[] aNodeTypes) {
        // Returns the list from findNodes itself, with no ignore_types filtering.
        List<IXPropNode> nodes = node.findNodes(aNodeTypes);
        return nodes;
    }

    @Override
    public final Collection<IXPropNode> getNodes(int[] types, int[] ignore_types, IXPropNode node_page, int sp, int len) {
        throw new UnsupportedOperationException("Not implemented in IXPropNode");
    }

    @Override
    public Collection<IXPropNode> getNodes(int[] types, int[] ignore_types, IXPropNode node_page, int startLine, int startColumn, int endLine, int endColumn) {
        // This searches from node_page itself, whereas getSubNodes searches the whole property
        // file that owns node_page.
        List<IXPropNode> nodes = node_page.findNodes(startLine, startColumn, endLine, endColumn, types);
        Collection<IXPropNode> filterOut = filterOut(nodes, ignore_types);
        return filterOut;
    }
    
    @Override
    public final IXPropNode getPreviousNode(IXPropNode node_page, int sp, int[] types, int[] ignore_types) {
        throw new UnsupportedOperationException("Not implemented in IXPropNode");
    }

    @Override
    public final IXPropNode getPreviousNode(IXPropNode node, int[] types, int[] ignore_types) {
        IXPropNode previous = node.getPreviousNode(types);
        while (previous != null) {
            // skip nodes whose type is in ignore_types
            boolean ignored = false;
            // A null ignore_types is accepted here and means that no node is skipped.
            if (ignore_types != null) {
                for (int i = 0; i < ignore_types.length; i++) {
                    if (ignore_types[i] == previous.getNodeType()) {
                        ignored = true;
                        break;
                    }
                }
            }
            if (!ignored) {
                return previous;
            }
            previous = previous.getPreviousNode(types);
        }
        return previous;
    }

    @Override
    protected Collection<IXPropNode> getSubNodesFrom(IXPropNode node, int[] aTypes) {
        List<IXPropNode> subNodes = node.findSubNodes(aTypes);
        return subNodes;
    }

    @Override
    public final Collection<IXPropNode> getSubNodes(int[] types, int[] ignore_types, IXPropNode node_page, int sp, int len) {
        throw new UnsupportedOperationException("Not implemented in IXPropNode");
    }

    @Override
    public Collection<IXPropNode> getSubNodes(int[] types, int[] ignore_types, IXPropNode node_page, int startLine, int startColumn, int endLine, int endColumn) {
        IXPropFile cunit = node_page.getPropertyFile();
        // node_page only selects the file. The span and types decide which nodes are found before
        // the ignored types are removed.
        List<IXPropNode> nodes = cunit.findSubNodes(startLine, startColumn, endLine, endColumn, types);
        return filterOut(nodes, ignore_types);
    }

    @Override
    protected IXPropNode getParent(IXPropNode node) {
        return node.getParent();
    }

    @Override
    protected IXPropNode[] uglyWorkaroundForGenericArrayCreation(Collection<IXPropNode> nodes) {
        // Copies the collection into a correctly typed array, which generic code cannot create
        // directly.
        return nodes.toArray(new IXPropNode[nodes.size()]);
    }

    @Override
    protected Collection<IXPropNode> getNodesFromUnit(IXPropNode node, int startPosition, int length, int[] aTypes) {
        throw new UnsupportedOperationException("Not implemented in IXPropNode");
    }

    @Override
    protected Collection<IXPropNode> getSubNodesFromUnit(IXPropNode node, int startPosition, int length, int[] aTypes) {
        throw new UnsupportedOperationException("Not implemented in IXPropNode");
    }
    
}
