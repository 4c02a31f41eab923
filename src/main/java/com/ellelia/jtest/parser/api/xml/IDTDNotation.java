/*
 * Notation declaration: a name, an external reference or a value, and an internal flag.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDNotation extends IDTDNode {

  public boolean isInternalEntity();

  public IDTDName getName();

  public IDTDExternalReference getExternalReference();

  public IDTDValue getValue();

}
