/*
 * Leaf node for the operator between an attribute key and its value.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLAttributeOperator extends IXMLLeafNode, IXMLNode {
    public String getName();
}
