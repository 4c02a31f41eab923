/*
 * Interface transformation error with a fixed message saying that the impacted test suite and its
 * runner classes are skipped by default.
 */
package com.ellelia.jtest.instrumentation.core.api;

public class ImpactedTestsTransformationException extends InterfaceTransformationException {
	private static final long serialVersionUID = 1L;

	public ImpactedTestsTransformationException() {
		super("ParasoftImpactedTestSuite and ParasoftImpactedTestSuiteRunner is ignored by default");
	}
}
