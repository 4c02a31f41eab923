/*
 * Exclude filter that keeps only Java files lying outside the test source and test binary
 * directories named in their compilation data. Paths are compared as prefixes after turning
 * backslashes into slashes, so Windows and Unix spellings of the same directory match.
 */
package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestResource;

import java.util.Collections;
import java.util.List;

/**
 * Filter out test classes.
 */
public class ExcludeTestClassesFilter implements IExcludeFilter {
  @Override
  public int getNumberOfExcluded() {
    return 0;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isScoped(IJtestResource testable) {
    // Any resource that is not a Java file is reported as out of scope.
    if (!(testable instanceof IJavaFile)) {
      return false;
    }
    IJavaFile javaFile = ((IJavaFile)testable);
    IJtestCompilation compilationData = javaFile.getCompilationData();
    String fileAbsPath = javaFile.getResource().getAbsolutePath();
    return !isPartOf(compilationData.getTestSourcepath(), fileAbsPath) && !isPartOf(compilationData.getTestBinarypath(), fileAbsPath);
  }

  private static List<String> safeList(List<String> files) {
    // A null directory list counts as empty, so nothing is treated as a test path.
    return files == null ? Collections.<String>emptyList() : files;
  }

  private static String normalize(String path) {
    return path.replace('\\', '/');
  }

  private boolean isPartOf(List<String> dirs, String fileAbsPath) {
    String normalizedPath = normalize(fileAbsPath);
    for(String dir: safeList(dirs)) {
      if(normalizedPath.startsWith(normalize(dir))) {
        return true;
      }
    }
    return false;
  }
}
