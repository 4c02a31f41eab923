/*
 * Holds an ordered list of child nodes, with first and last child, a count, and element-only views
 * filtered by one name or several. XPath evaluation against a context expression may throw
 * XPathExpressionException.
 */
package com.ellelia.jtest.parser.api.xml;

import javax.xml.xpath.XPathExpressionException;

public interface IXMLDocumentFragment extends IXMLNode {

  public IXMLNode getFirstChild();

  public IXMLNode getLastChild();

  public IXMLNode[] getChildren();

  public int getChilrenSize();

  public boolean hasChildren();

  public IXMLElement getFirstChildElement();

  public IXMLElement[] getChildElements();

  public IXMLElement[] getChildElements(String aName);

  public IXMLElement[] getChildElements(String[] aNames);

  public IXMLNode[] getXPathNodeSetExpression(String aContextX) throws XPathExpressionException;

}
