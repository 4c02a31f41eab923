/*
 * DOCTYPE declaration: the root element name, an external DTD reference, the DTD body and an
 * internal flag.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLDocumentType extends IXMLNode {

  public IXMLName getRootElement();

  public IDTDExternalReference getDtdExternalReference();

  public IXMLDocumentTypeBody getDtdDocumentFragment();

  public boolean isInternal();

  public String toRealString();

}
