package com.ellelia.jtest.common.basic.unittests;

import java.util.ArrayList;
import java.util.List;

/**
 * One event of a test run, as the test listener writes it: one JSON object per event, the objects of
 * one numbered file separated by commas. Keys are the field names below.
 * <p>
 * A test plan event holds the tests of the plan as children; a Cucumber event holds its steps and a
 * {@link TestEventKind#LOCATION} child whose {@link Location} names the feature file.
 */
public class TestEvent {

	private TestEventKind eventKind;
	/** "JUnit_4", "JUnit_5" or "Cucumber". */
	private String listener;
	private String className;
	private String methodName;
	private String methodParameterType;
	/** The listener's id of the parent node, e.g. "[engine:junit-jupiter]/[class:a.FooTest]". */
	private String parentId;
	private String legacyReportingName;
	private String scenarioName;
	private long timestamp;
	private boolean suite;
	private boolean test;
	private boolean subExecution;
	private List<TestEvent> children;
	private FailureResult failureResult;
	private List<Tag> tags;
	private Location location;
	/** Not written by the listener: the number of the file the event was read from. */
	private Long uniqueId;

	public TestEventKind getEventKind() {
		return eventKind;
	}

	public String getListener() {
		return listener;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMethodParameterType() {
		return methodParameterType;
	}

	public String getParentId() {
		return parentId;
	}

	public String getLegacyReportingName() {
		return legacyReportingName;
	}

	public String getScenarioName() {
		return scenarioName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isSuite() {
		return suite;
	}

	public boolean isTest() {
		return test;
	}

	public boolean isSubExecution() {
		return subExecution;
	}

	/**
	 * @return the child events, empty when the event has none
	 */
	public List<TestEvent> getChildren() {
		if (children == null) {
			children = new ArrayList<TestEvent>();
		}
		return children;
	}

	/**
	 * @return the first child of the given kind, or null
	 */
	public TestEvent getChild(TestEventKind kind) {
		if (children == null) {
			return null;
		}
		for (TestEvent child : children) {
			if (child != null && kind == child.getEventKind()) {
				return child;
			}
		}
		return null;
	}

	public FailureResult getFailureResult() {
		return failureResult;
	}

	/**
	 * @return the tags, empty when the event has none
	 */
	public List<Tag> getTags() {
		if (tags == null) {
			tags = new ArrayList<Tag>();
		}
		return tags;
	}

	public Location getLocation() {
		return location;
	}

	public Long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(Long uniqueId) {
		this.uniqueId = uniqueId;
	}

	@Override
	public String toString() {
		return "TestEvent[eventKind=" + eventKind + ", listener=" + listener + ", className=" + className //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ ", methodName=" + methodName + ", legacyReportingName=" + legacyReportingName //$NON-NLS-1$ //$NON-NLS-2$
			+ ", parentId=" + parentId + ", uniqueId=" + uniqueId + ", timestamp=" + timestamp + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Why a test did not pass, with the full stack trace text of the throwable.
	 */
	public static class FailureResult {
		private FailureState state;
		private String stackTrace;

		public FailureState getState() {
			return state;
		}

		public String getStackTrace() {
			return stackTrace;
		}
	}

	/**
	 * A tag of a test, e.g. "@bug_12" of a Cucumber scenario.
	 */
	public static class Tag {
		private String text;

		public String getText() {
			return text;
		}
	}

	/**
	 * Where a text-based test is defined: the URI of its file and its line.
	 */
	public static class Location {
		private String path;
		private String sourceRange;

		public String getPath() {
			return path;
		}

		public String getSourceRange() {
			return sourceRange;
		}
	}
}
