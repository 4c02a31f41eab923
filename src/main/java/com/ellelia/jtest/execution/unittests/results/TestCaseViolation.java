/*
 * Immutable record of one failed unit test case, built through the nested Builder, carrying the
 * test case id, a separate test id, the message, a result location, an optional throwable and a
 * category id. Language and analyzer ids are fixed strings and properties are null.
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
public class TestCaseViolation extends AbstractResult implements IUnitTestViolation {
  
  private final String          _sMessage;
  private final String          _sTestCaseId;
  private final String          _sTestId;
  private final IResultLocation _location;
  private final IThrowable      _throwable;
  private String                _sCategoryId;

  /**
   * Package-private; other packages get instances through Builder.
   */
  TestCaseViolation(String testCaseId, String testId, String message, IResultLocation location, IThrowable throwable, String categoryId) {
    _sTestCaseId = testCaseId;
    _sTestId = testId;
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
   * Returns the test id given to the builder, which can differ from the test case id;
   * UnitTestViolation reuses its test case id here instead.
   */
  @Override
  public String getTestId() {
    return _sTestId;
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
   * Test id and throwable are left out of this text.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("TestCaseViolation [_sMessage=");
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
   * Every field but the category starts null and build does no checks, so unset values reach the
   * violation as null.
   */
  public static class Builder {
    private String          _sMessage = null;
    private String          _sTestCaseId = null;
    private String          _sTestId = null;
    private IResultLocation _location = null;
    private IThrowable      _throwable = null;
    /**
     * Category is "FAIL" unless category() is called; passing null through category() makes it
     * null.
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
    
    public Builder message(String message) {
      _sMessage = message;
      return this;
    }
    
    public Builder testId(String testId) {
      _sTestId = testId;
      return this;
    }

    public Builder testCaseId(String testCase) {
      _sTestCaseId = testCase;
      return this;
    }
    
    public Builder location(IResultLocation location) {
      _location = location; 
      return this;
    }
    
    /**
     * Each call copies the builder's current values into a new violation, so one builder can be
     * reused; the throwable and location objects are shared by reference.
     */
    public TestCaseViolation build() {
      return new TestCaseViolation(_sTestCaseId, _sTestId, _sMessage, _location, _throwable, _sCategoryId);
    }
  }
}
