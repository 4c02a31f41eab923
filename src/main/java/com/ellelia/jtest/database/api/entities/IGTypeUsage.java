/*
 * One recorded use of a type, tied to a compilation by numeric id.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGTypeUsage extends IGItem {

  public Long getId();

  public String getQualifiedName();

  public Long getUsedInCompilation();
}
