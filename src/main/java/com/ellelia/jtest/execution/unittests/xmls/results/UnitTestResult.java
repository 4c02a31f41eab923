/*
 * Holds the outcome of running one test for the JUnit analyzer: status, message, start time and
 * duration, tied to its test definition. The test case id and name are read from that definition
 * on each call rather than stored, which sets this type apart from TestCaseResult. Builder
 * collects the fields, and build passes them unchanged to the constructor.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;

import java.util.Set;

public class UnitTestResult extends AbstractResult implements IExecutionResult{

  private final String                      _sMessage;
  private final ITest                       _testDefinition;
  private final IExecutionResult.Status _testStatus;
  private final Long                    _startTime;
  private final Long                    _executionTime;

  /**
   * Constructor
   * 
   * @param testDefinition
   * @param testStatus
   * @param sMessage
   * @param executionTime
   * @param startTime
   */
  UnitTestResult(ITest testDefinition, IExecutionResult.Status testStatus, String sMessage, Long executionTime, Long startTime) {
    super();
    _testDefinition = testDefinition;
    _testStatus = testStatus;
    _sMessage = sMessage;
    _executionTime = executionTime;
    _startTime = startTime;
  }

  /* IAnalysisResult interface */

  @Override
  public String getAnalyzerId() {
    return "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer";
  }

  /* IExecutionResult interface */

  @Override
  public ITestCaseDetail[] getDetails() {
    // Details and properties are not tracked; both getters return null, so callers must check for
    // it.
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

  @Override
  public String getTestCaseId() {
    // Read from the test definition on every call, so the definition must be set through test(...)
    // before this getter or getTestCaseName is used; with a null definition they throw
    // NullPointerException.
    return _testDefinition.getId();
  }

  @Override
  public String getTestCaseName() {
    return _testDefinition.getName();
  }

  @Override
  public String toString() {
    return new StringBuilder().append("UnitTestResult [_sMessage=").append(_sMessage).append(", _testDefinition=").append(_testDefinition)
        .append(", _testStatus=").append(_testStatus).append(", _startTime=").append(_startTime).append(']').toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private String                      _sMessage       = null;
    private ITest                       _testDefinition = null;
    private IExecutionResult.Status _testStatus     = null;
    private Long                    _startTime      = null;
    private Long                    _executionTime  = null;

    /**
     * No field is required at build time; fields that were never set are null in the result.
     */
    public UnitTestResult build() {
      return new UnitTestResult(_testDefinition, _testStatus, _sMessage, _executionTime, _startTime);
    }

    /**
     * @param executionTime the executionTime to set
     */
    public Builder executionTime(long executionTime) {
      _executionTime = executionTime;
      return this;
    }

    /**
     * @param sMessage the sMessage to set
     */
    public Builder message(String sMessage) {
      _sMessage = sMessage;
      return this;
    }

    /**
     * @param startTime the startTime to set
     */
    public Builder startTime(Long startTime) {
      _startTime = startTime;
      return this;
    }

    /**
     * @param testStatus the testStatus to set
     */
    public Builder status(IExecutionResult.Status testStatus) {
      _testStatus = testStatus;
      return this;
    }

    /**
     * @param testDefinition the testDefinition to set
     */
    public Builder test(ITest testDefinition) {
      _testDefinition = testDefinition;
      return this;
    }
  }

}
