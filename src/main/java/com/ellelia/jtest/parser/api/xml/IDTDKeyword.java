/*
 * Leaf DTD node that exposes a keyword as its raw string.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDKeyword extends IDTDNode, IXMLLeafNode {

  public String getKeyword();
}
