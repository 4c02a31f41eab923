/*
 * External reference node: a keyword plus a URI value; base of the system and public variants.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDExternalReference extends IDTDNode {

  public IDTDKeyword getKeyword();

  public IDTDValue getURIReference();

}
