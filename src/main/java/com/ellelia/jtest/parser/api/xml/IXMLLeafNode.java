/*
 * Marker subtype of IXMLNode with no members; the name, value, keyword and symbol node types
 * implement it.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLLeafNode extends IXMLNode {

}
