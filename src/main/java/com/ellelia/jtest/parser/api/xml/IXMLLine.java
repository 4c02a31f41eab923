/*
 * Leaf node for one document line, exposing that line's raw text.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLLine extends IXMLNode, IXMLLeafNode {

  public String getLineContent();

}
