/*
 * Reference to a notation: a keyword and the referenced notation's name.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDNotationReference extends IDTDNode {

  public IDTDKeyword getKeyword();

  public IDTDName getNotationName();

}
