/*
 * One parent-to-child link between two stored types, tagged with a TypeInheritance code.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGInheritance extends IGItem {

  public Long getId();

  public IGType getParent();

  public IGType getChild();

  /**
   * EXTEND , IMPLEMENT or ANONYMOUS.
   */
  public String getTypeInheritance();

}
