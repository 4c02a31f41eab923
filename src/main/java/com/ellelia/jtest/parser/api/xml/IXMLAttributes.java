/*
 * Gives an element's attributes by kind (valued, name-only, unknown, or all together), with lookup
 * by name and a count.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLAttributes {

  public int getAttributeSize();

  public IXMLAttribute[] getAttributes();

  public IXMLAttribute getAttribute(String aName);

  public IXMLAttribute[] getNameOnlyAttributes();

  public IXMLUnknownAttribute[] getUnknownAttributes();

  public IXMLAttribute[] getAllAttributes();
}
