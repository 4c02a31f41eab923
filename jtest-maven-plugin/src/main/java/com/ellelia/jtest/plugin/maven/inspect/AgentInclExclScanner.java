package com.ellelia.jtest.plugin.maven.inspect;

import com.ellelia.jtest.plugin.CoverageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class AgentInclExclScanner
{
  private AgentInclExclScanner() {
  }

  public static Collection<String> scanForMavenIncludes(Set<String> dirs, boolean bUsePackageConvention) {
    final CoverageUtil.IScanner scanner = new CoverageUtil.IScanner() {
      public String scan(CoverageUtil.PathElement classElement)
      {
        String packagePath = classElement.getPackagePath();
        if (packagePath == null)
          return "*";
        packagePath = CoverageUtil.checkSeparator(packagePath);
        return packagePath + "/*";
      }
    };

    Queue<CoverageUtil.PathElement> elements = scanForRootSourcepathElements(dirs);

    // The result is copied into a new ArrayList, so the caller gets its own list rather than the
    // collection scanForIncludes returned.
    return new ArrayList<>(CoverageUtil.scanForIncludes(elements, scanner, bUsePackageConvention));
  }

  /**
   * Scans only one level deep: the children of each directory, not deeper entries. Null entries
   * and paths that do not exist are skipped. listFiles returns null for a plain file or on an I/O
   * error, so such an entry adds nothing.
   */
  private static Queue<CoverageUtil.PathElement> scanForRootSourcepathElements(Collection<String> dirs) {
    Queue<CoverageUtil.PathElement> elements = new LinkedList<>();
    for (String dir : dirs) {
      if (dir == null) {
        continue;
      }
      final File sourceDirFile = new File(dir);
      if (!sourceDirFile.exists()) {
        continue;
      }
      final File[] files = sourceDirFile.listFiles();
      if (files != null) {
        for (File file : files) {
          if (file != null && file.exists()) {
            elements.offer(new CoverageUtil.PathElement(file, sourceDirFile));
          }
        }
      }
    }
    return elements;
  }
}
