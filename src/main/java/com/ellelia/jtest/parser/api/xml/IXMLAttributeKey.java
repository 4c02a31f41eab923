/*
 * Attribute name as a leaf node, split into an optional namespace and a local part; the namespace
 * queries declare checked exceptions that callers must handle.
 */
package com.ellelia.jtest.parser.api.xml;

import com.ellelia.jtest.parser.api.exception.NamespaceNotExistException;
import com.ellelia.jtest.parser.api.exception.WrongNamespaceException;

public interface IXMLAttributeKey extends IXMLNode, IXMLLeafNode {

  boolean hasNamespace() throws WrongNamespaceException;

  String getNamespace() throws NamespaceNotExistException, WrongNamespaceException;

  String getName();

  String getNameWithoutNamespace();

}
