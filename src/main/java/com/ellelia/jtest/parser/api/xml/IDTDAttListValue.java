/*
 * Value part of an attribute declaration: a data type plus a default value node.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDAttListValue extends IDTDNode {

  public IDTDDataType getDataType();

  public IDTDValue getDefaultValue();

}
