/*
 * Leaf node with a name string, used for element, attribute, entity and notation names.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDName extends IXMLLeafNode, IXMLNode {

  public String getName();
}
