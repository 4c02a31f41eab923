/*
 * Holds one test id and splits it on '#' into project, class name, fully qualified name and method
 * name, which the getters return as split.
 */
package com.ellelia.jtest.tiacmd.core.test;

/**
 * Object to hold TIA test information
 *
 */
public class Test {

	private static final String REGEX_NESTED_CLASS = "\\$.*";

	private final String testId;
	private final String project;
	private final String className;
	private final String fullyQualifiedName;
	private final String methodName;

	public Test(String testId) {
		this.testId = testId;
		String[] parts = testId.split("#");

		// An id that does not yield exactly four parts, such as "p#C#pkg.C" or "p#C#pkg.C#" (split
		// drops the trailing empty string), leaves all four fields null.
		if (parts == null || parts.length != 4) {
			this.project = null;
			this.className = null;
			this.fullyQualifiedName = null;
			this.methodName = null;
		} else {
			this.project = parts[0];
			this.className = parts[1];
			this.fullyQualifiedName = parts[2];
			this.methodName = parts[3];
		}
	}

	public String getProject() {
		return project;
	}

	public String getClassName() {
		return className;
	}

	public String getFullyQualifiedName() {
		return fullyQualifiedName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getTestId() {
		return testId;
	}

}
