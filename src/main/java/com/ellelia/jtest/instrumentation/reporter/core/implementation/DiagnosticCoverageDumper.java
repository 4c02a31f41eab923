/*
 * Walks a coverage root down through project elements, PackageStats, FileStats, ClassStats and
 * MethodStats, turning executed lines into text. The text is written to the debug log as one
 * block, and the lines are returned. Elements of any other type at any level are skipped.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IProjectElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This class is prepared to debug coverage results which are observed in Jtest context.
 * If you do not know what that means, don't use it in production.
 */
public class DiagnosticCoverageDumper {

  /**
   * Prepare diagnostic coverage data and print it to the debug log.
   * @param root coverage data.
   */
  static List<String> dumpDiagnosticCoverageFile(IRoot root) {
    // Lines are collected in traversal order: project, then package, file, class and method.
    ArrayList<String> result = new ArrayList<>();
    for (ILanguageElement project : root.getChilds()) {
      if (project instanceof IProjectElement) {
        IProjectElement projectElement = (IProjectElement)project;
        for (ILanguageElement child : projectElement.getChilds()) {
          if (child instanceof PackageStats) {
            PackageStats packageStats = (PackageStats)child;
            for (ILanguageElement file : packageStats.getChilds()) {
              if (file instanceof FileStats) {
                collectForFile((FileStats)file, result);
              }
            }
          }
        }
      }
    }
    // Logging and returning share the same list, so callers get exactly what was logged, without
    // the header and footer.
    return printToLogs(result);
  }

  private static List<String> printToLogs(List<String> result) {
    StringBuilder sb = new StringBuilder();
    sb.append("-------------  Coverage diagnostics: ------------- \n");
    sb.append("data format: \n");
    sb.append("test id:test case id:[covered lines]\n\n");
    for (String lineToPrint : result) {
      sb.append(lineToPrint);
      sb.append("\n");
    }
    sb.append("-------------  End of Coverage diagnostics: -------------\n");
    StaticLogger.debug(sb.toString());

    return result;
  }

  /**
   * Each ClassStats adds a header line even when none of its methods ran. A method header is added
   * only when the method has at least one test entry.
   */
  private static void collectForFile(FileStats fileStats, List<String> result) {
    for (ILanguageElement languageElement : fileStats.getChilds()) {
      if (languageElement instanceof ClassStats) {
        ClassStats classStats = (ClassStats)languageElement;
        result.add("Coverage for class:" + classStats.getQualifiedName() + " classId=" + classStats.getClassId());
        for (ILanguageElement methodStatsElement : classStats.getChilds()) {
          if (methodStatsElement instanceof MethodStats) {
            MethodStats methodStats = (MethodStats)methodStatsElement;
            Map<ITestCaseId, List<Integer>> executedLines = methodStats.getExecutedLines();
            Set<Entry<ITestCaseId, List<Integer>>> entries = executedLines.entrySet();
            if (!entries.isEmpty()) {
              result.add("method:" + methodStats.getName());
              for (Entry<ITestCaseId, List<Integer>> entry : entries) {
                // For class a.b.Foo, test id 7 and lines [3, 4] with no test case id, the line
                // reads "(Foo):7:[3, 4]".
                result.add("(" + getClassName(classStats.getQualifiedName()) + "):"
                    + getTestId(entry.getKey()) + ":" + entry.getValue());
              }
            }
          }
        }
      }
    }
  }

  /**
   * "a.b.Foo" gives "Foo"; a name with no dot is returned as is.
   */
  private static String getClassName(String fqname) {
    int index = fqname.lastIndexOf('.');
    return index < 0 ? fqname : fqname.substring(index + 1);
  }

  /**
   * The test case id is appended after a colon only when it is non-null, giving for example "7:x"
   * or just "7".
   */
  private static String getTestId(ITestCaseId testCaseId) {
    return new StringBuilder(String.valueOf(testCaseId.getTestId()))
        .append(testCaseId.getTestCaseId() != null ? (":" + testCaseId.getTestCaseId()) : "").toString();
  }
}
