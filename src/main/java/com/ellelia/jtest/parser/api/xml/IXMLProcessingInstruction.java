/*
 * Processing-instruction node: its target, its attributes, and whether it is the XML declaration.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IXMLProcessingInstruction extends IXMLNode {

  public String getTarget();

  public IXMLAttribute[] getAttributes();

  public boolean isXMLDeclaration();
}
