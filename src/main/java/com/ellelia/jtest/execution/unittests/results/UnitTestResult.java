/*
 * Immutable execution result for a whole test, built through the nested Builder. Unlike
 * TestCaseResult it stores no id or name: getTestCaseId and getTestCaseName ask the test
 * definition on each call. Details and properties are null and the analyzer id is a fixed string.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;

import java.util.Set;

/**
 * The result of the JTest analysis.
 *
 */
@SuppressWarnings("boxing")
public class UnitTestResult extends AbstractResult implements IExecutionResult {

  private final String       _sMessage;
  private final ITest        _testDefinition;
  private final Status       _testStatus;
  private final Long         _startTime;
  private final Long         _executionTime;

  /**
   * Package-private; instances come from Builder.
   */
  UnitTestResult(ITest test, Status status, String message, Long executionTime,
      Long startTime) {
    _testDefinition = test;
    _testStatus = status;
    _sMessage = message;
    _executionTime = executionTime;
    _startTime = startTime;
  }

  @Override
  public String getAnalyzerId() {
    return "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer";
  }

  @Override
  public ITestCaseDetail[] getDetails() {
    // no details
    return null;
  }

  @Override
  public Long getExecutionTime() {
    return _executionTime;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public Set<String> getProperties() {
    // no properties
    return null;
  }

  @Override
  public Long getStartTime() {
    return _startTime;
  }

  @Override
  public Status getStatus() {
    return _testStatus;
  }

  @Override
  public ITest getTest() {
    return _testDefinition;
  }

  /**
   * Delegates to the test definition, so a result built without a test throws NullPointerException
   * here and in getTestCaseName.
   */
  @Override
  public String getTestCaseId() {
    return _testDefinition.getId();
  }

  @Override
  public String getTestCaseName() {
    return _testDefinition.getName();
  }

  /**
   * Execution time is left out of this text.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("UnitTestResult [_sMessage=");
    builder.append(_sMessage);
    builder.append(", _testDefinition=");
    builder.append(_testDefinition);
    builder.append(", _testStatus=");
    builder.append(_testStatus);
    builder.append(", _startTime=");
    builder.append(_startTime);
    builder.append(']');
    return builder.toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * All fields start null and build passes them on unchecked, unlike TestCaseResult.Builder, which
   * dereferences the test when building.
   */
  public static class Builder {
    private String _sMessage = null;
    private ITest  _testDefinition = null;
    private Status _testStatus = null;
    private Long   _startTime = null;
    private Long   _executionTime = null;

    /**
     * Each call creates a new result from the current values, so one builder can produce several
     * results.
     */
    public UnitTestResult build() {
      return new UnitTestResult(_testDefinition, _testStatus, _sMessage, _executionTime, _startTime);
    }
    
    /**
     * If never called, the execution time stays null; once called it is boxed from a primitive
     * long and so cannot be null.
     */
    public Builder executionTime(long executionTime) {
      _executionTime = executionTime;
      return this;
    }
    
    public Builder message(String message) {
      _sMessage = message;
      return this;
    }
    
    /**
     * Start time is a Long and can be set to null explicitly.
     */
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
  }
}
