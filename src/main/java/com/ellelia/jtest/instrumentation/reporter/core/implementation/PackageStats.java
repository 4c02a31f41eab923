/*
 * Package-level node of the report tree: it stores a qualified package name through
 * AbstractLanguageElement, reports its type as "package" and derives its short name with
 * ReportingUtil.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IPackage;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;
import com.ellelia.jtest.instrumentation.reporter.core.util.ReportingUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class PackageStats extends AbstractLanguageElement implements IPackage {

  PackageStats(String sQualifiedPackageName) {
    super(sQualifiedPackageName);
  }

  @Override
  public List<Integer> getExecutableLines() {
    // Both line queries return null rather than a list, so callers must check before iterating.
    return null;
  }

  @Override
  public Map<ITestCaseId, List<Integer>> getExecutedLines() {
    return null;
  }

  @Override
  @Nonnull
  public String getType() {
    return "package";
  }

  @Override
  protected String getName(@Nonnull String sQualifiedName) {
    return ReportingUtil.getPackageName(sQualifiedName);
  }

  @Override
  public String toString() {
    // Calls the getters, so the printed line data appears as null.
    return "PackageStats [getName()=" + getName() + ", getQualifiedName()=" + getQualifiedName() + ", getExecutableLines()="
        + getExecutableLines() + ", getExecutedLines()=" + getExecutedLines() + ", getType()=" + getType() + "]";
  }
}
