/*
 * One recorded use of a method, with the id of the compilation that uses it.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGMethodUsage extends IGItem {

  public String getQualifiedName();

  public Long getUsedInCompilation();
}
