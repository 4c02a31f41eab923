/*
 * Entity declaration: its symbol, name, and value or external reference, its notation data, and
 * flags for internal and parameter entities.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDEntity extends IDTDNode {

  public boolean isInternalEntity();

  public boolean isParameterEntity();

  public IDTDSymbol getSymbol();

  public IDTDName getEntityName();

  public IDTDValue getEntityValue();

  public IDTDExternalReference getExternalReference();

  public IDTDNotationReference getNotationData();
}
