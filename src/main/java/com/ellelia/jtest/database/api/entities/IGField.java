/*
 * Read access to a stored field and its owning type; getKind returns one of the FieldKind string
 * constants.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGField extends IGItem {

  public Long getId();

  public String getIdentifier();

  public IGType getType();

  public boolean isOutside();

  public String getName();

  /**
   * FIELD or ENUM_CONSTANT.
   */
  public String getKind();

  public String getQualifiedName();

}
