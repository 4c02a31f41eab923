/*
 * A read-only view of one class's access flags, numeric id, name, enclosing method, source file
 * and debug text.
 */
package com.ellelia.jtest.instrumentation.data.api;

public interface IClassAttributes
{
  public int getAccessFlags();

  public int getClassId();

  public String getClassName();

  public String getEnclosingMethod();

  public String getSourceFile();

  public String getDebugInformation();
}
