/*
 * Describes a single test as an ITest: its id, name, class name, source location, owning suite and
 * the raw Testcase entries behind it. Instances are built through the package-private Builder. All
 * fields are fixed at construction except the parent suite, which can be replaced later through
 * setParentSuite.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.execution.unittests.junit.unprocessed.Testsuite.Testcase;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.List;

public class TestDefinition implements ITest {
  private final String _sId;
  private final String _sClassName;
  private final String _sName;
  /**
   * The only field that is not final, because the owning suite can be reassigned after the test is
   * built.
   */
  private ITestSuite _testSuite;
  private final ITestLocation _testLocation;
  private final List<Testcase> _testCases;

  TestDefinition(String sName, String sClassName, String sId, ITestLocation testLocation, ITestSuite testSuite, List<Testcase> testCases) {

    _sName = sName;
    _sClassName = sClassName;
    _sId = sId;
    _testLocation = testLocation;
    _testSuite = testSuite;
    _testCases = testCases;
  }

  @Override
  public String getId() {
    return _sId;
  }

  @Override
  public String getName() {
    return _sName;
  }

  @Override
  public ITestSuite getParentSuite() {
    return _testSuite;
  }
  
  /**
   * Called when tests are grouped into per-class suites, so getParentSuite reflects the last suite
   * assigned rather than the one given to the builder.
   */
  public void setParentSuite(ITestSuite suite) {
    _testSuite = suite;
  }

  public String getClassName() {
    return _sClassName;
  }
  
  public String getAuthor() {
    return null;
  }

  @Override
  public ITestLocation getTestLocation() {
    return _testLocation;
  }

  /**
   * Returns the same list reference handed to the builder, or null if the builder never set one.
   */
  public List<Testcase> getTestCases() {
    return _testCases;
  }
  
  @Override
  public String toString() {
    return new StringBuilder()
       .append("TestDefinition [_sId=")
       .append(_sId)
       .append(", _sClassName=")
       .append(_sClassName)
       .append(", _sName=")
       .append(_sName)
       .append(", _testSuite=")
       .append(_testSuite)
       .append(", _testLocation=")
       .append(_testLocation)
       .append(']')
       .toString();
  }

  static class Builder {
    private String _sId = null;
    private String _sClassName = null;
    private String _sName = null;
    private ITestSuite _testSuite = null;
    private ITestLocation _testLocation = null;
    private List<Testcase> _testCases = null;


    public Builder id(String id) {
      this._sId = id;
      return this;
    }

    public Builder name(String name) {
      this._sName = name;
      return this;
    }

    public Builder location(ITestLocation location) {
      this._testLocation = location;
      return this;
    }


    public Builder suite(ITestSuite suite) {
      this._testSuite = suite;
      return this;
    }

    public Builder className(String className) {
      this._sClassName = className;
      return this;
    }

    public Builder testCases(List<Testcase> testCase) {
      this._testCases = testCase;
      return this;
    }

    /**
     * Performs no validation: any field left unset is passed to the constructor as null.
     */
    TestDefinition build() {

      return new TestDefinition(_sName,_sClassName,_sId,_testLocation,_testSuite, _testCases);
    }



  }

  static Builder builder() {
    return new Builder();
  }





}
