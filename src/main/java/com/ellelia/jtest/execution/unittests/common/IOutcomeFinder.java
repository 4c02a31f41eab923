/*
 * Contract for turning a test definition event into test data, mapping stack trace elements to
 * result locations, and exposing the tracked issue-tracking tag types used when reading tags.
 */
package com.ellelia.jtest.execution.unittests.common;

import com.ellelia.jtest.execution.unittests.utdata.definitions.TestDefinitionEvent;
import com.ellelia.jtest.util.JavaStacktraceElement;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.List;
import java.util.Set;

public interface IOutcomeFinder {

  ITestData getOutcomeResult(TestDefinitionEvent testDefinitionEvent);
  IResultLocation createResultLocation(JavaStacktraceElement elem);
  IResultLocation createResultLocation(List<JavaStacktraceElement> elems);
  Set<String> getIssueTrackingTags();

}
