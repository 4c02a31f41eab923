/*
 * Holds one test suite's id, name, parent, location, tests and a free-form attribute map, created
 * through the nested Builder. The builder collects values fluently, and build() passes them to the
 * package-private constructor. The tests collection is stored by reference rather than copied, so
 * addTest and the caller that supplied it share the same collection.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.execution.unittests.common.IAttributableTestArtifact;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class TestSuiteDefinition implements ITestSuite, IAttributableTestArtifact {

	private final Collection<TestDefinition> _tests;
	private final ITestSuite                 _parent;
	private final String                     _sName;
	private final String                     _sId;
	private final ITestLocation              _location;

	/**
	 * Starts empty, and getAttributes hands out this same map, so callers read and change the
	 * attributes in place.
	 */
	private final HashMap<String, String>    _hAttributes = new HashMap<>();

	TestSuiteDefinition( String sId, String sName, ITestSuite parent, ITestLocation location,
			Collection<TestDefinition> tests ) {
		_sId = sId;
		_sName = sName;
		_parent = parent;
		_location = location;
		_tests = tests;
	}

	public String getAuthor() {
		// No author is kept for a suite, so this is always null.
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

	@Override
	public ITestSuite getParentSuite() {
		return _parent;
	}

	@Override
	public ITestLocation getTestLocation() {
		return _location;
	}

	@Override
	public TestDefinition[] getTests() {
		// Builds a new array on each call, so changing the array does not touch _tests; only
		// addTest changes the stored tests.
		return _tests.toArray( new TestDefinition[_tests.size()] );
	}

	@Override
	public HashMap<String, String> getAttributes() {
		return _hAttributes;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper( TestSuiteDefinition.class )
				.add( "Name", _sName ) // NON-NLS-1$
				.add( "Id", _sId ) // NON-NLS-1$
				.add( "Location", _location )// NON-NLS-1$
				.add( "Parent", _parent )// NON-NLS-1$
				.toString();
	}

	public void addTest( TestDefinition tests ) {
		// Appends to the collection given to the builder, so a caller holding that collection sees
		// the new test too.
		_tests.add( tests );
	}

	static Builder builder() {
		return new Builder();
	}

	/**
	 * Every field starts as null and only the tests collection gets a default in build(), so a
	 * suite can end up with a null id, name, parent or location.
	 */
	static class Builder {

		private String                     _sId       = null;
		private String                     _sName     = null;
		private ITestSuite                 _parent    = null;
		private Collection<TestDefinition> _tests     = null;
		private ITestLocation              _testLocation    = null;

		public TestSuiteDefinition build() {
			// Without this default, getTests and addTest would hit a null collection when tests()
			// was never called.
			if( _tests == null ) {
				_tests = new ArrayList<>();
			}
			return new TestSuiteDefinition( _sId, _sName, _parent, _testLocation, _tests );
		}

		public Builder id( String sId ) {
			_sId = sId;
			return this;
		}

		public Builder name( String sName ) {
			_sName = sName;
			return this;
		}

		public Builder parent( ITestSuite parent ) {
			_parent = parent;
			return this;
		}

		public Builder location( ITestLocation testLocation ) {
			_testLocation = testLocation;
			return this;
		}

		public Builder tests( Collection<TestDefinition> tests ) {
			_tests = tests;
			return this;
		}
	}

}
