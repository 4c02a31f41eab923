/*
 * Read-only view of one compilation setup: an identifier, the path and pattern lists for sources,
 * resources, tests and binaries, plus encoding and source level.
 */
package com.ellelia.jtest.data.api;

import java.util.List;

public interface ICompilationData {

  public String getId();

  public List<String> getSourcepath();

  public List<String> getResourcepath();

  public List<String> getIncludes();

  public List<String> getExcludes();

  public List<String> getTests();

  public List<String> getClasspath();

  public List<String> getBinarypath();

  public List<String> getBootpath();

  public String getEncoding();

  public String getSourcelevel();
}
