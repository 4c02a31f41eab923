package com.ellelia.jtest.standards.rules.xml.framework;

import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorFilter;

/**
 * A filtering interface to be used along with
 * <code>ICollectorChecker</code>s. When a check contains collectors, the
 * contained information is sent to the collector trigger for further iteration.
 * The trigger send the collected information for the first collector to the
 * check using this method, and the returning nodes are passed to the next
 * collector (also by issuing them to the next collector filter if any,
 * otherwise just raw-sending them). After all collectors where executed this
 * way, it sends them the check checker (<code>ICollectorChecker</code>) which
 * acts as the last filter where nodes must be correct to be incorporated in the
 * AST information of the check. It eliminates junk nodes but it also merge a
 * collected nodes so they have a cohesive AST information.
 */
public interface IXMLCollectorFilter extends ICollectorFilter<IXMLNode> {
}
