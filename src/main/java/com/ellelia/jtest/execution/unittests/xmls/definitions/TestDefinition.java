package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.execution.unittests.common.IAttributableTestArtifact;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite.Testcase;
import com.ellelia.jtest.execution.unittests.utdata.definitions.TestCaseDefinition;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Structure which represent test read from xml.
 */
public class TestDefinition implements ITest, IAttributableTestArtifact {
  private final String _sId;
  private final String _sClassName;
  private final String _sName;
  /**
   * This field is not final and can be replaced later through setParentSuite, so it may differ
   * from the suite given to the builder.
   */
  private ITestSuite _testSuite;
  private final ITestLocation _testLocation;
  /**
   * The list is stored by reference, so later changes made by the caller show up here.
   */
  private final List<Testcase> _testCases;
  /**
   * This list starts empty and the getter returns it directly, so callers fill it in place.
   */
  private List<TestCaseDefinition> _testCaseDefinitions = new ArrayList<>();
  /**
   * The getter returns this map itself, so callers add attributes to it directly.
   */
  private final HashMap<String, String> _hAttributes = new HashMap<>();
  private long startTime;

  /**
   * Constructor for test definition.
   *
   * @param sName        test name
   * @param sClassName   class name to which the test is related
   * @param sId          identifier of test
   * @param testLocation location of test nad related class
   * @param testSuite    suite where test is located
   * @param testCases    test case encapsulated by test
   */
  TestDefinition(String sName,
                 String sClassName,
                 String sId,
                 ITestLocation testLocation,
                 ITestSuite testSuite,
                 List<Testsuite.Testcase> testCases) {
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

  public void setParentSuite(ITestSuite testSuite) {
    _testSuite = testSuite;
  }

  public String getClassName() {
    return _sClassName;
  }

  public String getAuthor() {
    // No author is recorded; this always returns null.
    return null;
  }

  @Override
  public ITestLocation getTestLocation() {
    return _testLocation;
  }

  public List<Testcase> getTestCases() {
    return _testCases;
  }

  public List<TestCaseDefinition> getTestCaseDefinitions() {
    return _testCaseDefinitions;
  }

  @Override
  public HashMap<String, String> getAttributes() {
    return _hAttributes;
  }

  @Override
  public String toString() {
    // Attributes are left out of this string.
    final StringBuilder sb = new StringBuilder("TestDefinition{");
    sb.append("_sId='").append(_sId).append('\'');
    sb.append(", _sClassName='").append(_sClassName).append('\'');
    sb.append(", _sName='").append(_sName).append('\'');
    sb.append(", _testSuite=").append(_testSuite);
    sb.append(", _testLocation=").append(_testLocation);
    sb.append(", _testCases=").append(_testCases);
    sb.append(", _testCaseDefinitions=").append(_testCaseDefinitions);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Builds TestDefinition.
   */
  public static class Builder {
    /**
     * Every field defaults to null and build() checks nothing, so any unset value reaches the
     * definition as null.
     */
    private String _sId = null;
    private String _sClassName = null;
    private String _sName = null;
    private ITestSuite _testSuite = null;
    private ITestLocation _testLocation = null;
    private List<Testcase> _testCases = null;

    /**
     * Initialize id.
     *
     * @param sId id
     * @return builder
     */
    public Builder id(String sId) {
      _sId = sId;
      return this;
    }

    /**
     * Initialize name.
     *
     * @param sName name
     * @return builder
     */
    public Builder name(String sName) {
      _sName = sName;
      return this;
    }

    /**
     * Initialize location.
     *
     * @param testLocation location
     * @return builder
     */
    public Builder location(ITestLocation testLocation) {
      _testLocation = testLocation;
      return this;
    }

    /**
     * Initialize suite.
     *
     * @param testSuite test suite for test
     * @return builder
     */
    public Builder suite(ITestSuite testSuite) {
      _testSuite = testSuite;
      return this;
    }

    /**
     * Initialize class name.
     *
     * @param sClassName class name
     * @return builder
     */
    public Builder className(String sClassName) {
      _sClassName = sClassName;
      return this;
    }

    /**
     * Initialize test cases.
     *
     * @param tests test cases
     * @return builder
     */
    public Builder testCases(List<Testcase> tests) {
      _testCases = tests;
      return this;
    }

    /**
     * Constructor for TestDefinition.
     *
     * @return instance of test definition
     */
    public TestDefinition build() {
      return new TestDefinition(_sName,
                                _sClassName,
                                _sId,
                                _testLocation,
                                _testSuite,
                                _testCases);
    }
  }

  /**
   * Only code in this package can obtain a builder here.
   */
  static Builder builder() {
    return new Builder();
  }
}
