/*
 * Base of element, group and data type nodes, each able to report its IDTDTypeRegExp.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDType extends IXMLNode, IXMLLeafNode {

  public IDTDTypeRegExp getRegExp();
}
