package com.ellelia.jtest.execution.unittests.common;

import com.google.common.base.MoreObjects;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Objects;

/**
 * Pairs a testable input with a source range. The range may be null, since ParserOutcomeFinder
 * passes null when no suite class is found.
 */
public class TestLocation implements ITestLocation {

	private final ITestableInput _testableInput;
	private final ISourceRange _sourceRange;

	public TestLocation(ITestableInput testableInput, ISourceRange sourceRange) {
		_testableInput = testableInput;
		_sourceRange = sourceRange;
	}

	@Override
	public ITestableInput getInput() {
		return _testableInput;
	}

	/**
	 * Returns the {@link IClassFile#getSourceFile()} of the {@link #_testableInput}
	 * if the {@link #_testableInput} is an instance of {@link IClassFile}. If the
	 * source file can't be found returns the {@link #_testableInput}.
	 * 
	 * @return the location of the source for a class file.
	 */
	public ITestableInput getSource() {
		if (_testableInput instanceof IClassFile) {
			return ((IClassFile) _testableInput).getSourceFile().orElse(_testableInput);
		}
		return _testableInput;
	}

	/**
	 * Returns a new {@link TestLocation} pointing to the {@link #getSource()} and
	 * preserves the same {@link #_sourceRange}
	 * 
	 * @return returns a {@link TestLocation} in the file that the code will be seen
	 *         in.
	 */
	public ITestLocation asSourceLocation() {
		return new TestLocation(getSource(), _sourceRange);
	}

	@Override
	public ISourceRange getSourceRange() {
		return _sourceRange;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(TestLocation.class).add("Input", _testableInput).add("Range", _sourceRange)
				.toString();
	}

	@Override
	public int hashCode() {
		// Hashing and equality use the same two fields, and both tolerate nulls.
		return Objects.hash(_sourceRange, _testableInput);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Classes must match exactly, so an instance of a subclass never equals a TestLocation.
		if (getClass() != obj.getClass()) {
			return false;
		}
		TestLocation other = (TestLocation) obj;
		if (Objects.equals(_sourceRange, other._sourceRange) && Objects.equals(_testableInput, other._testableInput)) {
			return true;
		}
		return false;
	}
}
