/*
 * Project-level node of the report tree: its short name is the full qualified name unchanged, its
 * type is "project", and both line queries return null, so callers must check before iterating.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IProjectElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;

import java.util.List;
import java.util.Map;

class ProjectElement extends AbstractLanguageElement implements IProjectElement {

  ProjectElement(String sQualifiedName) {
    super(sQualifiedName);
  }

  @Override
  public List<Integer> getExecutableLines() {
    return null;
  }

  @Override
  public Map<ITestCaseId, List<Integer>> getExecutedLines() {
    return null;
  }

  @Override
  public String getType() {
    return "project";
  }

  @Override
  protected String getName(String sQualifiedName) {
    return sQualifiedName;
  }
}
