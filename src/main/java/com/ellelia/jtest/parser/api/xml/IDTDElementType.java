/*
 * DTD type that names an element and links back to that element's declaration.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDElementType extends IDTDType {

  public String getName();

  public boolean isElementType();

  public IDTDElement getElementReference();

}
