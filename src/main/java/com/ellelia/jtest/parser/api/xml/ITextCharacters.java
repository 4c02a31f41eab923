/*
 * Marker leaf node type with no members; IText and IXMLNewLine both extend it.
 */
package com.ellelia.jtest.parser.api.xml;

public interface ITextCharacters extends IXMLNode, IXMLLeafNode {

}
