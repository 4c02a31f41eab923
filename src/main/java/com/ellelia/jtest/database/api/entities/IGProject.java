/*
 * Read access to a stored project; unlike the other entities, its id is a String.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGProject extends IGItem {

  public String getId();

  public String getProjectName();
}
