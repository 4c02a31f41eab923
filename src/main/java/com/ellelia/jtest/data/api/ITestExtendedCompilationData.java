/*
 * Compilation view that also exposes separate source, binary and resource paths for test code.
 */
package com.ellelia.jtest.data.api;

import java.util.List;

public interface ITestExtendedCompilationData extends ICompilationData {

  public List<String> getTestSourcepath();

  public List<String> getTestBinarypath();

  public List<String> getTestResourcepath();
}
