/*
 * One recorded use of a field, which refers to the field by a string id.
 */
package com.ellelia.jtest.database.api.entities;

public interface IGFieldUsage extends IGItem {

  public String getFieldQId();

  public Long getUsedInType();

  public boolean isReadAccess();

  public String getQualifiedNameOfInstance();

  public boolean isEnclosedByStaticInitializer();

  public boolean isEnclosedByInitializer();

  /**
   * Returns a string, unlike the two initializer flags above, so it can name a constructor.
   */
  public String getEnclosedByConstructor();
}
