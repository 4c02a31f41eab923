package com.ellelia.jtest.context.api;

/**
 * Common base for files that map to a fully qualified class name on the classpath.
 */
public interface IBaseJvmFile extends IFile{
  /**
   * @return the fully qualified class name this file describes in the classpath
   */
  public String getQualifiedName();

  /**
   * @return the simple logical name
   */
  public String getSimpleName();
}
