/*
 * Describes one failing test method as a unit-test violation for the JUnit analyzer, carrying its
 * message, location, thrown error and category. Unlike UnitTestViolation, it keeps the test id
 * separate from the test case id, so the two may differ. Instances come from builder(), whose
 * build copies the builder's current values into a new object.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IThrowable;
import com.ellelia.xtest.results.api.IUnitTestViolation;

import java.util.Set;

public class TestCaseViolation extends AbstractResult implements IUnitTestViolation {

  private final String            _sMessage;
  private final String            _sTestCaseId;
  /**
   * Returned by getTestId exactly as set on the builder; it is not derived from the test case id
   * and stays null if testId was never called.
   */
  private final String            _sTestId;
  private final IResultLocation   _location;
  private final IThrowable        _throwable;
  private String                  _sCategoryId;

  TestCaseViolation(String sTestCaseId, String testID, String sMessage, IResultLocation location, IThrowable throwable, String category) {
    super();
    _sTestCaseId = sTestCaseId;
    _sTestId = testID;
    _sMessage = sMessage;
    _location = location;
    _throwable = throwable;
    _sCategoryId = category;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public String getLanguageId() {
    // The language and analyzer ids are fixed strings, the same for every violation of this type.
    return "java";
  }

  @Override
  public String getAnalyzerId() {
    return "com.ellelia.jtest.unittests.analyzers.JUnitAnalyzer";
  }

  @Override
  public IResultLocation getResultLocation() {
    return _location;
  }

  @Override
  public String getTestCaseId() {
    return _sTestCaseId;
  }

  public String getCategoryId() {
    return _sCategoryId;
  }

  @Override
  public String getTestId() {
    return _sTestId;
  }

  @Override
  public Set<String> getProperties() {
    // No properties are kept; callers receive null, not an empty set.
    return null;
  }

  public IThrowable getThrowable() {
    return _throwable;
  }

  @Override
  public String toString() {
    return new StringBuilder().append("TestCaseViolation [_sMessage=").append(_sMessage).append(", _sTestCaseId=").append(_sTestCaseId)
        .append(", _location=").append(_location).append(", _sCategoryId=").append(_sCategoryId).append(']').toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder of {@link TestCaseViolation}.
   * 
   * @see TestCaseViolation#builder()
   */
  public static class Builder {

    private String          _sMessage    = null;
    private String          _sTestCaseId = null;
    private String          _sTestId    = null;
    private IResultLocation _location    = null;
    private IThrowable      _throwable   = null;
    /**
     * Defaults to FAIL, so a violation built without calling category is a failure; passing null
     * to category leaves it null.
     */
    private String          _sCategoryId = "FAIL";

    public Builder throwable(IThrowable throwable) {
      _throwable = throwable;
      return this;
    }

    public Builder category(String category) {
      _sCategoryId = category;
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
     * @param testId the testId to set
     */
    public Builder testId(String testId) {
      _sTestId = testId;
      return this;
    }

    /**
     * @param testCaseId the testCaseId to set
     */
    public Builder testCaseId(String testCaseId) {
      _sTestCaseId = testCaseId;
      return this;
    }

    /**
     * @param location the location to set
     */
    public Builder location(IResultLocation location) {
      _location = location;
      return this;
    }

    /**
     * No checks are made: any field left unset is null in the violation, and the same builder can
     * build more violations with the same values.
     */
    public TestCaseViolation build() {
      return new TestCaseViolation(_sTestCaseId, _sTestId, _sMessage, _location, _throwable, _sCategoryId);
    }

  }

}
