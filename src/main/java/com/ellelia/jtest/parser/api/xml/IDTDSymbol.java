/*
 * Leaf DTD node exposing a symbol string; an entity gives one through getSymbol.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDSymbol extends IXMLLeafNode, IDTDNode {

  public String getSymbol();

}
