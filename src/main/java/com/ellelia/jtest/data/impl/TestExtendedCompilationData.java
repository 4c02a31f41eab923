/*
 * Compilation data that adds three test path lists, held in final fields set once by the
 * constructor. The base lists pass through notNull, but the test lists are stored exactly as
 * given, so they may be null or contain null elements. equals and hashCode are inherited and
 * ignore the test lists.
 */
package com.ellelia.jtest.data.impl;

import com.ellelia.jtest.data.api.ITestExtendedCompilationData;

import java.util.List;

public class TestExtendedCompilationData extends CompilationData
    implements ITestExtendedCompilationData {

  private final List<String> testBinarypath;
  private final List<String> testSourcepath;
  private final List<String> testResourcepath;

  public TestExtendedCompilationData(String sId, String sEncoding, String sSourcelevel, List<String> lSourcepath,
      List<String> lResourcepath, List<String> lIncludes, List<String> lExcludes, List<String> lTests,
      List<String> lBinarypath, List<String> lClasspath, List<String> lBootpath, List<String> testSourcepath,
      List<String> testBinarypath, List<String> testResourcepath) {
    super(sId, sEncoding, sSourcelevel, lSourcepath, lResourcepath, lIncludes, lExcludes, lTests, lBinarypath,
        lClasspath, lBootpath);
    // Stored by reference, so later edits to the caller's lists show through the getters.
    this.testSourcepath = testSourcepath;
    this.testBinarypath = testBinarypath;
    this.testResourcepath = testResourcepath;
  }

  @Override
  public List<String> getTestSourcepath() {
    return testSourcepath;
  }

  @Override
  public List<String> getTestBinarypath() {
    return testBinarypath;
  }

  @Override
  public List<String> getTestResourcepath() {
    return testResourcepath;
  }
}
