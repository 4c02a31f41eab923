/*
 * Leaf DTD node for an identifier, also giving its quote symbol as a string.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDIdentifier extends IDTDNode, IXMLLeafNode {

  public String geQuoteSymbol();

}
