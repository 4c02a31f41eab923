/*
 * Leaf DTD node for a value string, used for defaults, entity values and URIs.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDValue extends IDTDNode, IXMLLeafNode {

  public String getValue();

}
