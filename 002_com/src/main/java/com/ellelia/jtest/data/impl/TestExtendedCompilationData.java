/*
 * Compilation data that adds two lists to the base fields handled by CompilationData: test source
 * paths and test binary paths, both fixed at construction.
 */
package com.ellelia.jtest.data.impl;

import com.ellelia.jtest.data.api.ITestExtendedCompilationData;

import java.util.List;

public class TestExtendedCompilationData extends CompilationData implements ITestExtendedCompilationData {

  private final List<String> testBinarypath;
  private final List<String> testSourcepath;

  public TestExtendedCompilationData(String sId, String sEncoding, String sSourcelevel, List<String> lSourcepath,
      List<String> lIncludes, List<String> lExcludes,
      List<String> lTests, List<String> lBinarypath, List<String> lClasspath, List<String> lBootpath,
      List<String> testSourcepath, List<String> testBinarypath) {
    super(sId, sEncoding, sSourcelevel, lSourcepath, lIncludes, lExcludes, lTests, lBinarypath, lClasspath, lBootpath);
    // Unlike the base fields, which the superclass runs through notNull, these two lists are kept
    // exactly as passed, so a null argument comes back as null from its getter.
    this.testSourcepath = testSourcepath;
    this.testBinarypath = testBinarypath;
  }

  public List<String> getTestSourcepath() {
    return testSourcepath;
  }

  public List<String> getTestBinarypath() {
    return testBinarypath;
  }

}
