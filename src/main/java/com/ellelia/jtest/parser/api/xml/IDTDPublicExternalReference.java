/*
 * External reference that also carries an identifier node, unlike the system variant.
 */
package com.ellelia.jtest.parser.api.xml;

public interface IDTDPublicExternalReference extends IDTDExternalReference {

  public IDTDIdentifier getIdentifier();
}
