package com.ellelia.jtest.parser.api.xml;

/**
 * Nodes named 'prefix' and 'localName' are namespace prefix, local part of the name, otherwise they are omitted.
 */
public interface IXMLName extends IXMLNode, IXMLLeafNode {

  /**
   * For an unprefixed name, getPrefix gives an empty string rather than null, as the IXMLElement
   * example shows.
   */
  public String getName();

  public String getPrefix();

  public String getLocalName();
}
