package com.ellelia.jtest.standards.rules.xml.framework;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorChecker;

/**
 * This interface provides users with the choice over which collected nodes
 * should be included on the current check in addition to the check being done
 * now over the current node (the one collected nodes hit). The server after
 * querying for the AST nodes the check needs, it queries also this method to
 * know which of the other-collected nodes to include in the <code>Node</code>'s
 * <code>AST</code> information. This interface acts as a filter. It may
 * eliminate bad nodes or add good ones. Used along with
 * <code>ICollectorFilter</code> makes the collector-check model a really
 * powerful approach when dealing with combined-with issues.
 */
public interface IXMLCollectorChecker extends ICollectorChecker<IXMLNode, IXMLDocument> {
}
