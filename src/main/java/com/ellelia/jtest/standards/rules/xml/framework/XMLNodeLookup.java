/*
 * Adapts the generic node lookup to XML nodes. Moving to the next or previous node walks the
 * node's own chain by type and skips nodes whose type is listed in ignore_types. Range queries
 * hand the document, a start offset and a length to XMLNodeUtil. The offset-based getNextNode
 * searches from just past a given offset to the end of the file text, using the inherited
 * getNodes.
 */
package com.ellelia.jtest.standards.rules.xml.framework;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.XMLNodeUtil;
import com.ellelia.jtest.standards.rules.framework.java.AbstractNodeLookup;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class XMLNodeLookup extends AbstractNodeLookup<IXMLNode, IXMLDocument> {

	/**
	 * Forwards to the checker with no handling of its own, so exceptions thrown by check propagate
	 * to the caller.
	 */
	@Override
	public final CheckType.CType checkNode(INodeChecker<IXMLNode, IXMLDocument> checker, Node<IXMLNode, IXMLDocument> node,
			IXMLNode pnode) throws Exception {
		return checker.check(node, pnode);
	}

	@Override
	public final IXMLNode getNextNode(IXMLNode node_page, int sp, int[] types, int[] ignore_types) {
		IXMLDocument doc = node_page.getDocument();
		String content = doc.getFileContent();
		int len = content.length();
		// For content of 100 chars and sp 10: sp becomes 11, len 89, and the search starts at 11
		// with length 89.
		sp++;
		len -= sp;
		Collection<IXMLNode> nodes = getNodes(types, ignore_types, node_page, sp, len);
		Iterator<IXMLNode> iterator = nodes.iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}

	/**
	 * ignore_types must be non-null here. For ignore_types {3, 8}, a node of type 8 breaks the
	 * loop at i = 1 and is skipped, while a node of type 5 lets i reach 2 and is returned.
	 */
	@Override
	public final IXMLNode getNextNode(IXMLNode node, int[] types, int[] ignore_types) {
		node = node.getNextNode(types);
		while (node != null) {
			int i = 0;
			for (i = 0; i < ignore_types.length; i++) {
				if (ignore_types[i] == node.getNodeType()) {
					break;
				}
			}
			// the first node whose type is not ignored is the result
			if (i == ignore_types.length) {
				return node;
			}
			node = node.getNextNode(types);
		}
		// Reached only when the chain runs out, so this returns null.
		return node;
	}

	/**
	 * The sp offset is not used, and the walk starts from node_page itself. A null ignore_types
	 * returns the first previous node of the given types.
	 */
	@Override
	public final IXMLNode getPreviousNode(IXMLNode node_page, int sp, int[] types, int[] ignore_types) {
		IXMLNode current = node_page.getPreviousNode(types);
		while (current != null) {
			if (ignore_types != null) {
				int i = 0;
				for (i = 0; i < ignore_types.length; i++) {
					if (ignore_types[i] == current.getNodeType()) {
						break;
					}
				}
				// the first node whose type is not ignored is the result
				if (i == ignore_types.length) {
					return current;
				}
			} else {
				return current;
			}
			current = current.getPreviousNode(types);
		}
		return current;
	}

	/**
	 * Same walk as the offset-free getNextNode, but backwards; ignore_types must be non-null.
	 */
	@Override
	public final IXMLNode getPreviousNode(IXMLNode node, int[] types, int[] ignore_types) {
		IXMLNode current = node.getPreviousNode(types);

		while (current != null) {
			int i = 0;
			for (i = 0; i < ignore_types.length; i++) {
				if (ignore_types[i] == current.getNodeType()) {
					break;
				}
			}
			// the first node whose type is not ignored is the result
			if (i == ignore_types.length) {
				return current;
			}
			current = current.getPreviousNode(types);
		}

		return current;
	}

	/**
	 * Searches the document over the node's own span, from its start position for its length.
	 */
	@Override
	protected Collection<IXMLNode> getNodesFrom(IXMLNode node, int[] aNodeTypes) {
		List<IXMLNode> findNodes = (List<IXMLNode>)XMLNodeUtil.findNodes(node.getDocument(), node.getStartPosition(), node.getLength(),
				aNodeTypes);
		return findNodes;
	}

	@Override
	protected Collection<IXMLNode> getNodesFromUnit(IXMLNode node, int startPosition, int length, int[] aTypes) {
		IXMLDocument doc = node.getDocument();
		List<IXMLNode> nodes = (List<IXMLNode>)XMLNodeUtil.findNodes(doc, startPosition, length, aTypes);
		return nodes;
	}

	@Override
	protected IXMLNode getParent(IXMLNode node) {
		return node.getParent();
	}

	@Override
	protected Collection<IXMLNode> getSubNodesFrom(IXMLNode node, int[] aTypes) {
		List<IXMLNode> nodes = XMLNodeUtil.findSubNodes(node.getDocument(), node.getStartPosition(), node.getLength(),
				aTypes);
		return nodes;
	}

	/**
	 * Like getNodesFromUnit but through findSubNodes; only the document comes from the node, and
	 * the caller gives the range.
	 */
	@Override
	protected Collection<IXMLNode> getSubNodesFromUnit(IXMLNode node, int startPosition, int length, int[] aTypes) {
		IXMLDocument doc = node.getDocument();
		List<IXMLNode> nodes = XMLNodeUtil.findSubNodes(doc, startPosition, length, aTypes);
		return nodes;
	}

	/**
	 * Generic code cannot create an IXMLNode[] itself, so this supplies an array of that type
	 * sized to the collection.
	 */
	@Override
	protected IXMLNode[] uglyWorkaroundForGenericArrayCreation(Collection<IXMLNode> nodes) {
		return nodes.toArray(new IXMLNode[nodes.size()]);
	}

}
