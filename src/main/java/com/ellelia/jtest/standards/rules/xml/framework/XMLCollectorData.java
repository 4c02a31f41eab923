package com.ellelia.jtest.standards.rules.xml.framework;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorChecker;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorData;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorFilter;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

/**
 * A data collector implementation for the collector issue case. Whenever the
 * check uses collectors, the server will invoke these methods to validate and
 * filter the collected nodes.
 */
public class XMLCollectorData implements ICollectorData<IXMLNode, IXMLDocument> {

	/** Empty list returned as a result for the Filter exceptions. */
	private static final List<IXMLNode> _EMPTY_LIST = Collections.emptyList();

	/**
	 * Passes the collected nodes through the given filter.
	 * 
	 * @param filter
	 *            the collector filter
	 * @param original_nodes
	 *            the nodes to filter
	 * @param other_collector_nodes
	 *            the nodes found by the other collectors
	 * @return the filtered nodes, or an empty list if the filter fails
	 */
	public final List<IXMLNode> filterOut(ICollectorFilter<IXMLNode> filter, List<IXMLNode> original_nodes,
			List<IXMLNode> other_collector_nodes) {
		// Any exception returns the shared immutable empty list, so a caller that adds to the
		// result gets UnsupportedOperationException.
		try {
			// Only Exception is caught; an Error thrown by the filter still propagates.
			return filter.filterOut(original_nodes, other_collector_nodes);
		} catch (Exception e) {
			// a failing filter yields no nodes, so the checker skips the code
			// instead of crashing
			return _EMPTY_LIST;
		}
	}

	/**
	 * When the child collector is finished, this method is called to allow the
	 * check to do any processing it wants over the found nodes.
	 * 
	 * @param checker
	 *            collector checker
	 * @param collected_datas
	 *            collected nodes
	 * @param node
	 *            finished node
	 * @return is valid collector
	 */
	public final boolean isValidCollector(ICollectorChecker<IXMLNode, IXMLDocument> checker,
			List<IXMLNode> collected_datas, Node<IXMLNode, IXMLDocument> node) {
		// Delegates unchanged. Unlike filterOut, exceptions from the checker are not caught here.
		return checker.isValidCollector(collected_datas, node);
	}

}
