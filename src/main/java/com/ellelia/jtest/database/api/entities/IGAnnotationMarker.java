/*
 * Read access to a stored annotation marker: its id, identifier, qualified name and owning type.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGAnnotationMarker extends IGItem {

  public Long getId();

  public String getIdentifier();

  public String getQualifiedName();

  public IGType getType();

  public boolean isOutside();

}
