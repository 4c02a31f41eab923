/*
 * Builds per-method JUnit execution results whose test case id is encoded from the parent suite's
 * project, suite id and the method name rather than taken from the test definition. Callers fill a
 * Builder with test, name, status, message and times, then call build, which returns empty when
 * the test has no parent suite. Each result keeps these values in final fields and answers the
 * IExecutionResult queries from them.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;
import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestArtifact;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.Optional;
import java.util.Set;

public class TestCaseResult extends AbstractResult implements IExecutionResult, IJtestLogger{

  private final String                      _sMessage;
  private final ITest                       _testDefinition;
  private final IExecutionResult.Status _testStatus;
  private final Long                    _startTime;
  private final Long                    _executionTime;
  private final String                  _sName;
  /**
   * Holds the encoded id produced by Builder.build, unlike UnitTestResult, which asks its test
   * definition for the id.
   */
  private final String                  _sTestCaseId;

  /**
   * Constructor
   * 
   * @param testDefinition
   * @param sName
   * @param sTestCaseId
   * @param testStatus
   * @param sMessage
   * @param executionTime
   * @param startTime
   */
  TestCaseResult(ITest testDefinition, String sName, String sTestCaseId, IExecutionResult.Status testStatus, String sMessage, Long executionTime,
      Long startTime) {
    super();
    _testDefinition = testDefinition;
    _testStatus = testStatus;
    _sMessage = sMessage;
    _executionTime = executionTime;
    _startTime = startTime;
    _sName = sName;
    _sTestCaseId = sTestCaseId;
  }

  /* IAnalysisResult interface */

  @Override
  public String getAnalyzerId() {
    // The same fixed analyzer id is used by the other result and violation types in this package.
    return "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer";
  }

  /* IExecutionResult interface */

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

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public ITestCaseDetail[] getDetails() {
    // No details or properties are kept; callers get null rather than an empty array or set.
    return null;
  }

  @Override
  public Set<String> getProperties() {
    return null;
  }

  @Override
  public IExecutionResult.Status getStatus() {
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

  @Override
  public String toString() {
    return new StringBuilder().append("TestCaseResult [_sMessage=").append(_sMessage).append(", _sTestCaseId=").append(_sTestCaseId)
        .append(", _testDefinition=").append(_testDefinition).append(']').toString();
  }

  /**
   * test must be set before build, since build reads its parent suite; every other field may stay
   * null and passes through unchanged.
   */
  public static class Builder implements IJtestLogger{

    private String                      _sMessage       = null;
    private ITest                       _testDefinition = null;
    private IExecutionResult.Status _testStatus     = null;
    private Long                    _startTime      = null;
    private Long                    _executionTime  = null;
    private String                  _sName          = null;

    /**
     * @return the result, or empty if the test definition has no parent suite
     */
    public Optional<TestCaseResult> build() {
      final ITestSuite parentSuite = _testDefinition.getParentSuite();
      // Without a parent suite there is no location or suite id to derive the id from, so no
      // result is made and a trace warning is logged.
      if (parentSuite == null) {
        warnTrace("Got null parent suite for test definition >" + _testDefinition + "<");
        return Optional.empty();
      }
      final ITestLocation location = parentSuite.getTestLocation();

      // The project comes from the suite location's input, which is cast to IJtestResource; for
      // suite id "A#B" and name "m", A is passed as the test file path, B as the qualified name
      // and m as the method name.
      final String sTestCaseId = TestIdEncDecUtil.TestIdBuilder.create().setProjectName( ( (IJtestResource)location.getInput() ).getProject()
                                                                                                                .getProjectName() )
                                              .setTestFileAbsolutePath( getClassName( parentSuite.getId() ) )
                                              .setFullyQualifiedName( getTestCaseName( parentSuite.getId() ) ).setMethodName( _sName )
                                              .encode();

      return Optional.of( new TestCaseResult( _testDefinition, _sName, sTestCaseId, _testStatus, _sMessage, _executionTime, _startTime ) );
    }

    /**
     * Returns the part after the single '#', or the whole id with a warning when the split does
     * not give exactly two parts; "A#B#C" and "A" come back unchanged, and so does "A#", because
     * split drops the trailing empty part.
     */
    private String getTestCaseName(String sTestCaseId) {
      final String[] sTestCaseIdSplit = sTestCaseId.split( "#" );
      if (sTestCaseIdSplit.length != 2) {
        warn(String.format("Invalid sTestCaseId to split >%s<", sTestCaseId));
        return sTestCaseId;
      }
      return sTestCaseIdSplit[1];
    }

    /**
     * Same split and fallback as getTestCaseName, but returns the part before '#'.
     */
    private String getClassName(String sTestCaseId) {
      final String[] sTestCaseIdSplit = sTestCaseId.split( "#" );
      if (sTestCaseIdSplit.length != 2) {
        warn(String.format("Invalid sTestCaseId to split >%s<", sTestCaseId));
        return sTestCaseId;
      }
      return sTestCaseIdSplit[0];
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

    public Builder name(String name) {
      _sName = name;
      return this;
    }
  }

}
