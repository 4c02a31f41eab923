/*
 * Identifies where a test lives: a testable input plus an optional source range. It has value
 * semantics, so two locations are equal when both parts are equal, and the hash agrees with
 * equals.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.testcases.api.ITestLocation;

public class TestLocation implements ITestLocation {


  private final ITestableInput _testableInput;

  private final ISourceRange _sourceRange;

  TestLocation(ITestableInput testableInput, ISourceRange sourceRange) {
    _testableInput = testableInput;
    _sourceRange = sourceRange;
  }


  @Override
  public ITestableInput getInput() {
    return _testableInput;
  }

  @Override
  public ISourceRange getSourceRange() {
    return _sourceRange;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(TestLocation.class)
        .add("Input", _testableInput)
        .add("Range", _sourceRange)
        .toString();
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_sourceRange, _testableInput);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    TestLocation other = (TestLocation) obj;
    if (Objects.equal(_sourceRange, other._sourceRange) && Objects.equal(_testableInput, other._testableInput)) {
      return true;
    }

    return false;
  }



}
