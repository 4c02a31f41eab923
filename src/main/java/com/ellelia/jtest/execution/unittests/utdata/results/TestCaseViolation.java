/*
 * Records one violation found while running a test case: its message, test, location, throwable
 * and category, filled in through setters and read back through the IUnitTestViolation getters.
 * The test-case id is read from the referenced event and the test id from the stored test. Both
 * setReferenceTest and setTest must therefore be called before getTestCaseId, getTestId, toString,
 * equals or hashCode, since these dereference them.
 */
package com.ellelia.jtest.execution.unittests.utdata.results;

import com.ellelia.jtest.execution.unittests.utdata.definitions.AbstractEvent;
import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IThrowable;
import com.ellelia.xtest.results.api.IUnitTestViolation;
import com.ellelia.xtest.testcases.api.ITest;

import java.util.Objects;
import java.util.Set;

/**
 * Нарушение, обнаруженное при выполнении тестового случая: сообщение,
 * тест, местоположение, исключение и категория.
 */
public class TestCaseViolation extends AbstractResult implements IUnitTestViolation {

  /**
   * Устанавливает событие теста, на которое ссылается нарушение
   *
   * @param aeTest событие теста
   */
  public void setReferenceTest(AbstractEvent aeTest) {
    _aeTest = aeTest;
  }

  /**
   * Получает событие теста, на которое ссылается нарушение
   *
   * @return событие теста
   */
  public AbstractEvent getReferenceTest() {
    return _aeTest;
  }

  /**
   * Устанавливает тест
   *
   * @param test тест
   */
  public void setTest(ITest test) {
    _test = test;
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
   * Устанавливает местоположение результата
   *
   * @param location местоположение результата
   */
  public void setLocation(IResultLocation location) {
    _location = location;
  }

  public void setThrowable(IThrowable throwable) {
    _throwable = throwable;
  }

  /**
   * Устанавливает идентификатор категории
   *
   * @param sCategoryId идентификатор категории
   */
  public void setCategoryId(String sCategoryId) {
    _sCategoryId = sCategoryId;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  public String getLanguageId() {
    return "java";
  }

  public String getAnalyzerId() {
    return "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer";
  }

  @Override
  public IResultLocation getResultLocation() {
    return _location;
  }

  public String getTestCaseId() {
    // The id is derived from the referenced event rather than stored, so it follows whichever
    // event was set last.
    return getReferenceTest().getId();
  }

  public String getCategoryId() {
    return _sCategoryId;
  }

  public String getTestId() {
    // The id is read from the stored test on each call, so the test must already be set.
    return _test.getId();
  }

  /**
   * No property set is kept, so callers get null rather than an empty set.
   */
  public Set<String> getProperties() {
    return null;
  }

  /**
   * Возвращает исключение
   *
   * @return исключение
   */
  public IThrowable getThrowable() {
    return _throwable;
  }

  @Override
  public String toString() {
    // Includes the test-case id, so printing needs the reference event set; the test id and
    // throwable are not shown.
    return "TestCaseViolation [" +
        "_sMessage=" + _sMessage +
        ", _sTestCaseId=" + getTestCaseId() +
        ", _location=" + _location +
        ", _sCategoryId=" + _sCategoryId +
        ']';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    TestCaseViolation that = (TestCaseViolation) o;
    // Compares the derived test-case and test ids rather than the event and test objects, so two
    // violations holding different event objects with equal ids and equal other fields count as
    // equal.
    return Objects.equals(_sMessage, that._sMessage) &&
        Objects.equals(getTestCaseId(), that.getTestCaseId()) &&
        Objects.equals(getTestId(), that.getTestId()) &&
        Objects.equals(_location, that._location) &&
        Objects.equals(_throwable, that._throwable) &&
        Objects.equals(_sCategoryId, that._sCategoryId);
  }

  @Override
  public int hashCode() {
    // Hashes the same six values that equals compares, so equal violations always get equal
    // hashes.
    return Objects.hash(_sMessage, getTestCaseId(), getTestId(), _location, _throwable, _sCategoryId);
  }

  private String _sMessage;
  private ITest _test;
  private IResultLocation _location;
  private IThrowable _throwable;
  private String _sCategoryId;
  private AbstractEvent _aeTest;
}
