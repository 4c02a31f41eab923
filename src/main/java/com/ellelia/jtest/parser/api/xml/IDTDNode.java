/*
 * Marker interface with no members that sets DTD nodes apart from other XML nodes.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDNode extends IXMLNode {
}
