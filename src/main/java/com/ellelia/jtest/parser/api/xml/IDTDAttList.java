/*
 * Attribute-list declaration linking an element type to its per-attribute fragments.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDAttList extends IDTDNode {

  public IDTDElementType getElementType();

  public IDTDAttListFragment[] getAttListFragments();

}
