/*
 * Immutable execution result for a single test case, assembled through the nested Builder. The
 * builder derives the test case id from the test's parent suite: the project name of the suite
 * location's input resource, the suite id and the test case name, joined by '#'. Details and
 * properties come back as null, and the analyzer id is a fixed string.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.jtest.context.api.IResource;
import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestArtifact;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Set;

/**
 * The result of the JTest analysis.
 *
 */
@SuppressWarnings("boxing")
public class TestCaseResult extends AbstractResult implements IExecutionResult {

  private final String       _sMessage;
  private final ITest        _testDefinition;
  private final Status       _testStatus;
  private final Long         _startTime;
  private final Long         _executionTime;
  private final String       _sName;

  /**
   * Composite id computed by Builder.build rather than given by callers.
   */
  private final String _sTestCaseId;

  /**
   * Package-private, so code outside this package gets instances from Builder, which computes the
   * test case id.
   */
  TestCaseResult(ITest test, String name, String testCaseId, Status status, String message, Long executionTime,
      Long startTime) {
    _testDefinition = test;
    _testStatus = status;
    _sMessage = message;
    _executionTime = executionTime;
    _startTime = startTime;
    _sName = name;
    _sTestCaseId = testCaseId;
  }

  @Override
  public String getAnalyzerId() {
    return "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer";
  }

  @Override
  public ITestArtifact getTest() {
    return _testDefinition;
  }
  
  @Override
  public String getTestCaseId() {
    return _sTestCaseId;
  }

  @Override
  public String getTestCaseName() {
    return _sName;
  }

  public String getMessage() {
    return _sMessage;
  }

  /**
   * Returns null rather than an empty array, so callers reading details have to check for null.
   */
  @Override
  public ITestCaseDetail[] getDetails() {
    // no details
    return null;
  }

  @Override
  public Set<String> getProperties() {
    // no properties
    return null;
  }

  @Override
  public Status getStatus() {
    return _testStatus;
  }

  @Override
  public Long getStartTime() {
    return _startTime;
  }

  @Override
  public Long getExecutionTime() {
    return _executionTime;
  }
  
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only message, id and test definition are printed; status and times are left out.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("TestCaseResult [_sMessage=");
    builder.append(_sMessage);
    builder.append(", _sTestCaseId=");
    builder.append(_sTestCaseId);
    builder.append(", _testDefinition=");
    builder.append(_testDefinition);
    builder.append(']');
    return builder.toString();
  }

  /**
   * Every field starts null; build reads the test's parent suite, so test must be set before build
   * or it throws NullPointerException.
   */
  public static class Builder {
    private String _sMessage = null;
    private ITest  _testDefinition = null;
    private Status _testStatus = null;
    private Long   _startTime = null;
    private Long   _executionTime = null;
    private String _sName = null;

    public TestCaseResult build() {
      // The suite location's input is cast to IResource; an input of any other type throws
      // ClassCastException here.
      ITestLocation testLocation = _testDefinition.getParentSuite().getTestLocation();
      IResource resource = (IResource) testLocation.getInput();
      // For example project "core", suite id "FooTest" and name "testBar" give
      // "core#FooTest#testBar"; an unset name appears as "null".
      String testCaseId = resource.getProject().getProjectName() + "#" + 
          _testDefinition.getParentSuite().getId() + "#" + _sName;
      return new TestCaseResult(_testDefinition, _sName, testCaseId, _testStatus, _sMessage, _executionTime, _startTime);
    }

    /**
     * Takes a primitive long that is autoboxed, so once called the execution time is never null,
     * while startTime takes a Long that may be null.
     */
    public Builder executionTime(long executionTime) {
      _executionTime = executionTime;
      return this;
    }
    
    public Builder message(String message) {
      _sMessage = message;
      return this;
    }
    
    public Builder startTime(Long startTime) {
      _startTime = startTime;
      return this;
    }
    
    public Builder status(Status status) {
      _testStatus = status;
      return this;
    }

    public Builder test(ITest test) {
      _testDefinition = test;
      return this;
    }

    public Builder name(String name) {
      _sName = name;
      return this;
    }
  }
}
