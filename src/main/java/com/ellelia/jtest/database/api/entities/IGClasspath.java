/*
 * Read access to a stored classpath entry: its id, qualified name and paths.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGClasspath extends IGItem {

  public Long getId();

  public String getQualifiedName();

  public String getPath();

  public String getLocalPath();

}
