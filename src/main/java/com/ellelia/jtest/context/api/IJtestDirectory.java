/*
 * Directory node in the resource tree; its namespace may be null.
 */
package com.ellelia.jtest.context.api;

import javax.annotation.CheckForNull;

public interface IJtestDirectory extends IJtestResource {

  @CheckForNull
  public String getNamespace();

  public boolean isSourceDirectory();
}
