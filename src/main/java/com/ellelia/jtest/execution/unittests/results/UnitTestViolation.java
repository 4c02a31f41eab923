/*
 * Immutable record of one unit-test failure, built through the nested Builder, carrying a test
 * case id, message, result location, optional throwable and category id. It has no separate test
 * id: getTestId returns the test case id. Language and analyzer ids are fixed strings and
 * properties are null.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.jtest.xtest.results.xapi.AbstractResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IThrowable;
import com.ellelia.xtest.results.api.IUnitTestViolation;

import java.util.Set;

/**
 * The result of the JTest analysis.
 *
 */
public class UnitTestViolation extends AbstractResult implements IUnitTestViolation {
  
  private final String          _sMessage;
  private final String          _sTestCaseId;
  private final IResultLocation _location;
  private final IThrowable      _throwable;
  private String                _sCategoryId;

  /**
   * Package-private; instances come from Builder.
   */
  UnitTestViolation(String testCaseId, String message, IResultLocation location, IThrowable throwable, String categoryId) {
    _sTestCaseId = testCaseId;
    _sMessage = message;
    _location = location;
    _throwable = throwable;
    _sCategoryId = categoryId;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public String getLanguageId() {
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
  
  @Override
  public String getCategoryId() {
    return _sCategoryId;
  }

  /**
   * Goes through getTestCaseId rather than the field, so a subclass overriding getTestCaseId
   * changes both values.
   */
  @Override
  public String getTestId() {
    return this.getTestCaseId();
  }
  
  @Override
  public Set<String> getProperties() {
    // no properties
    return null;
  }
  
  @Override
  public IThrowable getThrowable() {
    return _throwable;
  }

  /**
   * Throwable is left out of this text.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("UnitTestViolation [_sMessage=");
    builder.append(_sMessage);
    builder.append(", _sTestCaseId=");
    builder.append(_sTestCaseId);
    builder.append(", _location=");
    builder.append(_location);
    builder.append(", _sCategoryId=");
    builder.append(_sCategoryId);
    builder.append(']');
    return builder.toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * All fields but the category start null; build performs no checks, so any unset value reaches
   * the violation as null.
   */
  public static class Builder {
    private String          _sMessage = null;
    private String          _sTestCaseId = null;
    private IResultLocation _location = null;
    private IThrowable      _throwable = null;
    /**
     * Stays "FAIL" when category() is never called.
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
    
    public Builder message(String message) {
      _sMessage = message;
      return this;
    }
    
    /**
     * This value also serves as the test id of the built violation.
     */
    public Builder testCaseId(String testCase) {
      _sTestCaseId = testCase;
      return this;
    }
    
    public Builder location(IResultLocation location) {
      _location = location; 
      return this;
    }
    
    /**
     * Each call yields a new violation from the builder's current values; the location and
     * throwable objects are shared, not copied.
     */
    public UnitTestViolation build() {
      return new UnitTestViolation(_sTestCaseId, _sMessage, _location, _throwable, _sCategoryId);
    }
  }
}
