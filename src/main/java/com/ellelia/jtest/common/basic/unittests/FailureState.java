package com.ellelia.jtest.common.basic.unittests;

/**
 * How a test ended when it did not pass: a failed assertion or any other throwable.
 */
public enum FailureState {
	ASSERTION_ERROR,
	ERROR
}
