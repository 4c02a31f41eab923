/*
 * Read access to a stored import: its id, identifier, qualified name and import value.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGImports extends IGItem {

  public Long getId();

  public String getIdentifier();

  public String getQualifiedName();

  public String getImport();

}
