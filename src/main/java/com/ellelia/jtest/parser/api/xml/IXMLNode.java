package com.ellelia.jtest.parser.api.xml;

import com.ellelia.jtest.parser.api.common.INode;

/**
 * In document representation as XML tree. Node consists of characters
 * expressed as bytes. Objects of nodes hold informations about all text characters in document.<br/>
 * Nodes wrap characters [XMLLine, XMLCDATA, XMLNewLine, XMLName, XMLText]
 * but also they create some logical part of document. (e.g. XMLElement)
 * Each node has defined start and end position where it ends and starts.<br/>
 * Nodes depending on its need,
 * holds references to other nodes, so you can
 * traverse particular branches and leaves.
 * For example navigation using getPreviousNode() and getNextNode() methods allows
 * to traverse nodes one by one.<br/>
 * Specially it allows to create
 * visitors for nodes representation and navigate over that tree or more sophisticated:
 * it allows to represent PHP file as PHP node tree.
 * PHP file contains not only PHP tags that are composed
 * of xml document tree. Instead of that, it has scripting expressions with lexical types
 * of tokens (keyword, identifier, etc...).<br/>
 *
 */
public interface IXMLNode extends INode {

  public IXMLNode getNextNode();

  /**
   * aTypes holds IXMLNodeType codes, the same kind of array the findNodes methods take.
   */
  public IXMLNode getNextNode(int[] aTypes);

  public IXMLNode getPreviousNode();

  public IXMLNode getPreviousNode(int[] aTypes);

  public IXMLNode getParent();

  public IXMLDocument getDocument();

  public IXMLNode getEnclosingNode(int aOffset);

}
