/*
 * Attribute node made of key, operator and value; isNameOnly marks an attribute given without a
 * value.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLAttribute extends IXMLNode {

  IXMLAttributeKey getKey();

  IXMLAttributeOperator getOperator();

  IXMLAttributeValue getValue();

  boolean isNameOnly();

}
