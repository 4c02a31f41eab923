/*
 * Top node of the report tree, always built with the qualified name "root", which getName returns
 * unchanged; its type is "root" and both line queries return null, so callers walking the tree
 * must handle null there.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class Root extends AbstractLanguageElement implements IRoot {

  Root() {
    super("root");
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
  @Nonnull
  public String getType() {
    return "root";
  }

  @Override
  protected String getName(@Nonnull String sQualifiedName) {
    return sQualifiedName;
  }
}
