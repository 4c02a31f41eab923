/*
 * One attribute in an attribute list: its name, type and value node.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDAttListFragment extends IDTDNode {

  public IDTDName getAttListName();

  public IDTDType getAttListType();

  public IDTDAttListValue getAttListValue();

}
