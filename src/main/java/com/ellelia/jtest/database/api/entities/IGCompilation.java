/*
 * Read access to a stored compilation: its numeric id and identifier, package and file name,
 * owning project, contained types, hash and timestamp.
 */
package com.ellelia.jtest.database.api.entities;

import java.util.Set;

public interface IGCompilation extends IGItem {

  public Long getId();

  public String getIdentifier();

  public String getPackageName();

  public String getFileName();

  public Set<IGType> getTypes();

  public IGProject getProject();

  public long getClassHash();

  public long getTimeStamp();
}
