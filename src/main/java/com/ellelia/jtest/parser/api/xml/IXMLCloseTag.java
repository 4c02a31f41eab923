/*
 * Closing-tag subtype of IXMLTag that adds no members, so its data comes from IXMLTag.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLCloseTag extends IXMLTag {

}
