/*
 * DTD body exposing declared elements, general and other entities, and its children as DTD nodes
 * or XML nodes.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLDocumentTypeBody extends IXMLNode {

  public IDTDElement[] getElements();

  public IDTDEntity[] getGeneralEntities();

  public IDTDEntity[] getEntities();

  public IDTDNode[] getChildrenNodes();

  public boolean hasChildren();

  public IXMLNode[] getChildren();
}
