/*
 * Attribute subtype that adds a plain string name beside the inherited key.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLUnknownAttribute extends IXMLAttribute {

  public String getName();

}
