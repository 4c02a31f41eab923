/*
 * Read access to a stored method: its identity, owning type, signature, parameters, modifiers and
 * constructor flags.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGMethod extends IGItem {

  public Long getId();

  public String getIdentifier();

  public String getSignature();

  public IGType getType();

  public boolean isOutside();

  public boolean isGenericMethod();

  /**
   * Parameters come back as one string, not as a list.
   */
  public String getParameters();

  public boolean isConstructor();

  public boolean isDefaultConstructor();

  public String getName();

  public Integer getModifiers();
}
