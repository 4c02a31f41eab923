/*
 * Immutable key for one test case: equality and hash cover all three parts, so it can be used in
 * sets and as a map key.
 */
package com.ellelia.xtest.testcases.api;

/**
 * Identifies a test case: the test id, the test case id and the test case name (the last two may be
 * null).
 */
public final class TestCaseIdentifier {

  private final String _sTestId;

  private final String _sTestCaseId;

  private final String _sTestCaseName;

  public TestCaseIdentifier( String sTestId, String sTestCaseId, String sTestCaseName ) {
    _sTestId = sTestId;
    _sTestCaseId = sTestCaseId;
    _sTestCaseName = sTestCaseName;
  }

  public String getTestId() {
    return _sTestId;
  }

  @Override
  public boolean equals( Object obj ) {
    if( !(obj instanceof TestCaseIdentifier) ) {
      return false;
    }
    TestCaseIdentifier other = (TestCaseIdentifier)obj;
    // Objects.equals treats two nulls as equal, so a null case id matches another null case id but
    // never a non-null one.
    return java.util.Objects.equals( _sTestId, other._sTestId ) && java.util.Objects.equals( _sTestCaseId, other._sTestCaseId )
      && java.util.Objects.equals( _sTestCaseName, other._sTestCaseName );
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash( _sTestId, _sTestCaseId, _sTestCaseName );
  }

  @Override
  public String toString() {
    // Example: test T1, case id null and name n gives T1#n; a null test id prints as null.
    return _sTestId + (_sTestCaseId == null ? "" : "#" + _sTestCaseId) + (_sTestCaseName == null ? "" : "#" + _sTestCaseName);
  }
}
