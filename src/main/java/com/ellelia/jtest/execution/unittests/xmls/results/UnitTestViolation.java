/*
 * Describes one failing unit test as a violation for the JUnit analyzer, with a message, location,
 * thrown error and a category that defaults to FAIL. It has a single id: getTestId answers with
 * the test case id, so the two ids always match. Builder gathers the values, and build copies them
 * into a new violation.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IThrowable;
import com.ellelia.xtest.results.api.IUnitTestViolation;

import java.util.Set;

public class UnitTestViolation extends AbstractResult implements IUnitTestViolation {

  private final String            _sMessage;
  private final String            _sTestCaseId;
  private final IResultLocation   _location;
  private final IThrowable        _throwable;
  private String                  _sCategoryId;

  UnitTestViolation(String sTestCaseId, String sMessage, IResultLocation location, IThrowable throwable, String sCategoryId) {
    super();
    _sTestCaseId = sTestCaseId;
    _sMessage = sMessage;
    _location = location;
    _throwable = throwable;
    _sCategoryId = sCategoryId;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public String getLanguageId() {
    return "java";
  }

  /**
   * The language and analyzer ids are fixed and match those of the other result types in this
   * package.
   */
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

  /**
   * The test id and test case id are the same value here, whereas TestCaseViolation keeps a
   * separate test id.
   */
  @Override
  public String getTestId() {
    return getTestCaseId();
  }

  @Override
  public Set<String> getProperties() {
    // No properties are kept; null is returned rather than an empty set.
    return null;
  }

  public IThrowable getThrowable() {
    return _throwable;
  }

  @Override
  public String toString() {
    return new StringBuilder().append("UnitTestViolation [_sMessage=").append(_sMessage).append(", _sTestCaseId=").append(_sTestCaseId)
        .append(", _location=").append(_location).append(", _sCategoryId=").append(_sCategoryId).append(']').toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder of {@link UnitTestViolation}.
   * 
   * @see UnitTestViolation#builder()
   */
  public static class Builder {

    private String          _sMessage    = null;
    private String          _sTestCaseId = null;
    private IResultLocation _location    = null;
    private IThrowable      _throwable   = null;
    /**
     * FAIL is used unless category(...) is called; calling it with null leaves the category null.
     */
    private String          _sCategoryId = "FAIL";

    public Builder category(String category) {
      _sCategoryId = category;
      return this;
    }

    public Builder throwable(IThrowable throwable) {
      _throwable = throwable;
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
     * No validation is done: fields never set are null in the result, and repeated build calls
     * create separate violations with the same values.
     */
    public UnitTestViolation build() {
      return new UnitTestViolation(_sTestCaseId, _sMessage, _location, _throwable, _sCategoryId);
    }

  }

}
