/*
 * Represents a test suite as an ITestSuite: an id, a name, an optional parent suite, a location
 * and a growable collection of test definitions. Instances are created through the Builder, which
 * supplies an empty ArrayList when no collection was given. addTest appends to that same
 * collection.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.google.common.base.MoreObjects;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.ArrayList;
import java.util.Collection;

public class TestSuiteDefinition implements ITestSuite {

  /**
   * The constructor keeps the caller's collection reference without copying, so addTest writes
   * into whatever collection was handed to the builder. That collection must support add.
   */
  private final Collection<TestDefinition> _tests;

  private final ITestSuite _parent;

  private final String _sName;

  private final String _sId;

  private final ITestLocation _location;

  TestSuiteDefinition(String unqiueId, String sName, ITestSuite parent, ITestLocation location, Collection<TestDefinition> tests) {
    _sId = unqiueId;
    _sName = sName;
    _parent = parent;
    _location = location;
    _tests = tests;
  }

  public String getAuthor() {
    return null;
  }

  @Override
  public String getId() {
    return _sId;
  }

  @Override
  public String getName() {
    return _sName;
  }

  public ITestSuite getParentSuite() {
    return _parent;
  }

  @Override
  public ITestLocation getTestLocation() {
    return _location;
  }

  @Override
  public TestDefinition[] getTests() {
    // Returns a new array on each call, so changing the array does not affect the suite's tests.
    return _tests.toArray(new TestDefinition[_tests.size()]);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(TestSuiteDefinition.class)
        .add("Name", _sName)
        .add("Id", _sId)
        .add("Location", _location)
        .add("Parent", _parent)
        .toString();
  }

  static Builder builder() {
    return new Builder();
  }

  public void addTest(TestDefinition test) {
    _tests.add(test);
  }

  static class Builder {


    private String _sId = null;

    private String _sName = null;

    private ITestSuite _parent = null;

    private Collection<TestDefinition> _tests = null;

    private ITestLocation _testLocation = null;


    public TestSuiteDefinition build() {
      // The default list is stored back in the builder, so a second build on the same builder
      // yields a suite sharing that list.
      if (_tests == null) {
        _tests = new ArrayList<>();
      }

      return new TestSuiteDefinition(_sId, _sName, _parent, _testLocation, _tests);
    }

    public Builder id(String id) {
      _sId = id;
      return this;
    }

    public Builder name(String name) {
      _sName = name;
      return this;
    }

    public Builder parent(ITestSuite parent) {
      _parent = parent;
      return this;
    }

    public Builder location(ITestLocation testLocation) {
      _testLocation = testLocation;
      return this;
    }

    public Builder tests(Collection<TestDefinition> tests) {
      _tests = tests;
      return this;
    }


  }
}
