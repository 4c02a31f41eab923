package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.jtest.execution.unittests.utdata.definitions.AbstractEvent;
import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITest;
import com.ellelia.xtest.testcases.api.ITestArtifact;
import com.ellelia.xtest.testcases.api.ITestCaseDetail;

import java.util.Objects;
import java.util.Set;

/**
 * Результат выполнения тестового случая: сообщение, определение теста,
 * статус, время запуска, время выполнения, имя и подробности.
 */
@SuppressWarnings({"OverlyComplexClass"})
public class TestCaseResult extends AbstractResult implements IExecutionResult {

  /**
   * Устанавливает подробности; пустой или null массив игнорируется.
   *
   * @param details подробности
   */
  public void setDetails(ITestCaseDetail[] details) {
    // A null or empty array keeps the previous details, so getDetails returns null only if no
    // non-empty array was ever set.
    if ((details == null) || (details.length == 0)) {
      return;
    }
    _details = details;
  }

  /**
   * Устанавливает событие теста, на которое ссылается результат
   *
   * @param aeTest событие теста
   */
  public void setReferenceTest(AbstractEvent aeTest) {
    _aeTest = aeTest;
  }

  /**
   * Получает событие теста, на которое ссылается результат
   *
   * @return событие теста
   */
  public AbstractEvent getReferenceTest() {
    return _aeTest;
  }

  @Override
  public String getAnalyzerId() {
    return "com.ellelia.jtest.unittests.analyzers.UTDataAnalyzer";
  }

  @Override
  public ITestArtifact getTest() {
    return _testDefinition;
  }

  @Override
  public String getTestCaseId() {
    // Throws NullPointerException if setReferenceTest was never called. equals, hashCode and
    // toString all go through this method, so they need the reference event too.
    return getReferenceTest().getId();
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
    return _details;
  }

  @Override
  public Set<String> getProperties() {
    // Returns null rather than an empty set, so callers must check for null.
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

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    TestCaseResult that = (TestCaseResult) o;
    // Start time, execution time, details and the event object itself are not compared. Two
    // results that differ only in timing or details are equal. The event is compared only by its
    // id.
    return Objects.equals(_sMessage, that._sMessage) &&
        Objects.equals(_testDefinition, that._testDefinition) &&
        _testStatus == that._testStatus &&
        Objects.equals(_sName, that._sName) &&
        Objects.equals(getTestCaseId(), that.getTestCaseId());
  }

  @Override
  public int hashCode() {
    // Must use the same fields as equals so that equal results share a hash code.
    return Objects.hash(_sMessage, _testDefinition, _testStatus, _sName, getTestCaseId());
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TestCaseResult{");
    sb.append("_sMessage='").append(_sMessage).append('\'');
    sb.append(", _testDefinition=").append(_testDefinition);
    sb.append(", _testStatus=").append(_testStatus);
    sb.append(", _startTime=").append(_startTime);
    sb.append(", _executionTime=").append(_executionTime);
    sb.append(", _sName='").append(_sName).append('\'');
    // Needs the reference event set. Without it, even logging this object throws.
    sb.append(", _sTestCaseId='").append(getTestCaseId()).append('\'');
    sb.append('}');
    return sb.toString();
  }

  /**
   * Устанавливает сообщение
   *
   * @param sMessage сообщение
   */
  public void setMessage(String sMessage) {
    _sMessage = sMessage;
  }

  /**
   * Устанавливает определение теста
   *
   * @param testDefinition определение теста
   */
  public void setTestDefinition(ITest testDefinition) {
    _testDefinition = testDefinition;
  }

  /**
   * Устанавливает статус теста
   *
   * @param testStatus статус теста
   */
  public void setTestStatus(Status testStatus) {
    _testStatus = testStatus;
  }

  /**
   * Устанавливает время начала выполнения теста
   *
   * @param startTime время начала
   */
  public void setStartTime(Long startTime) {
    _startTime = startTime;
  }

  /**
   * Устанавливает время выполнения теста
   *
   * @param executionTime время выполнения
   */
  public void setExecutionTime(Long executionTime) {
    _executionTime = executionTime;
  }

  /**
   * Устанавливает имя теста
   *
   * @param sName имя теста
   */
  public void setName(String sName) {
    _sName = sName;
  }

  private String _sMessage;
  private ITest _testDefinition;
  private Status _testStatus;
  private Long _startTime;
  private Long _executionTime;
  private String _sName;
  private AbstractEvent _aeTest;
  private ITestCaseDetail[] _details;
}
