/*
 * Writable extension of the compilation view. Each set method replaces a whole list or string, and
 * each add method appends one entry to the matching list.
 */
package com.ellelia.jtest.data.api;

import java.util.List;

public interface IModifiableCompilationData extends ICompilationData {

  void setId(String id);

  void setSourcepath(List<String> sourcepath);

  void setResourcepath(List<String> resourcepath);

  void setIncludes(List<String> includes);

  void setExcludes(List<String> excludes);

  void setTests(List<String> tests);

  void setClasspath(List<String> classpath);
  
  void setBinarypath(List<String> binarypath);
  
  void setBootpath(List<String> bootpath);

  void setSourcelevel(String sourcelevel);

  void setEncoding(String encoding);

  /**
   * In the shown implementation, a null argument to any add method is ignored rather than stored.
   */
  void addSourcepath(String path);

  void addResourcepath(String path);

  void addIncludes(String path);

  void addExcludes(String path);

  void addTests(String path);

  void addClasspath(String path);
  
  void addBinarypath(String path);
  
  void addBootpath(String path);
}
