/*
 * Pairs an element name with the type that describes its children.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDElementFragment extends IDTDNode {

  public IDTDName getElementName();

  public IDTDType getChildenType();

}
