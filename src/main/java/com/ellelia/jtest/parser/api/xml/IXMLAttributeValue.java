/*
 * Attribute value leaf that records whether its opening or closing quote is missing.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLAttributeValue extends IXMLLeafNode, IXMLNode {

  String getName();

  boolean isOpenQuoteMissing();

  boolean isEndQuoteMissing();

}
