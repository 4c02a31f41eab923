package com.ellelia.jtest.standards.rules.xml.framework;

import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;

/**
 * This interface provides a basic static source AST filter for the check.
 * Whenever the check needs to query the server for an AST in its primary code
 * (not in the chained-in methods), the server will check if the queried node is
 * valid interactively by querying this method. It receives the node (the AST
 * found in the source code) and it can validate on it. This is the main
 * condition for the check to be working or not. The error position map is a map
 * of errors inside the Node, one entry per same-type error.
 */
public interface IXMLNodeChecker extends INodeChecker<IXMLNode, IXMLDocument> {
}
