/*
 * Element declaration pairing its name-and-content fragment with its attribute list.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDElement extends IDTDNode {

  public IDTDElementFragment getElementFragment();

  public IDTDAttList getAttListReference();

}
