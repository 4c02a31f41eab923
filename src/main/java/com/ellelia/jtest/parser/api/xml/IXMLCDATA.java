/*
 * Node type for a CDATA section, with no members beyond IXMLNode.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLCDATA extends IXMLNode {

}
