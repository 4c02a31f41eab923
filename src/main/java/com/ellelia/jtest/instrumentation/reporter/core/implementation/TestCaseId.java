/*
 * Immutable pair of a test id and a test case id, used as a map key for coverage per test case;
 * both parts may be null and are compared null-safely. NO_TEST holds the ids the event reader uses
 * for lines outside any known test or test case.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;

public class TestCaseId implements ITestCaseId {

  private final String _sTestId;

  private final String _sTestCaseId;

  public TestCaseId(String sTestId, String sTestCaseId) {
    _sTestId = sTestId;
    _sTestCaseId = sTestCaseId;
  }

  public static TestCaseId of(String testId, String testCaseId) {
    return new TestCaseId(testId, testCaseId);
  }

  @Override
  public String getTestId() {
    return _sTestId;
  }

  @Override
  public String getTestCaseId() {
    return _sTestCaseId;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Null parts hash as 0, so two null ids give 31 * (31 * 1 + 0) + 0 = 961, and equals treats
    // them as equal.
    result = prime * result + ((_sTestCaseId == null) ? 0 : _sTestCaseId.hashCode());
    result = prime * result + ((_sTestId == null) ? 0 : _sTestId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // An exact class match is required, so an instance of a subclass never equals a TestCaseId.
    if (getClass() != obj.getClass())
      return false;
    final TestCaseId other = (TestCaseId) obj;
    if (_sTestCaseId == null) {
      if (other._sTestCaseId != null)
        return false;
    } else if (!_sTestCaseId.equals(other._sTestCaseId))
      return false;
    if (_sTestId == null) {
      if (other._sTestId != null)
        return false;
    } else if (!_sTestId.equals(other._sTestId))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "TestCaseId{" + "_sTestId='" + _sTestId + '\'' + ", _sTestCaseId='" + _sTestCaseId + '\'' + '}';
  }

  public static final TestCaseId NO_TEST = new TestCaseId("NO_TEST", "__default__parasoft__");

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
