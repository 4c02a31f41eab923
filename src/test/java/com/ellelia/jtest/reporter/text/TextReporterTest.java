/*
 * Drives a TextReporter, built by its factory, through open, one reportResult per violation, and
 * close, then reads report.txt back. reporter sets the enabling switch, the output folder and the
 * entry format. violation builds a coding-standards violation at one line of Ledger.java, with an
 * auth attribute when an author is given. javaFile assembles the minimal project and compilation
 * context for that file.
 */
package com.ellelia.jtest.reporter.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text report as the controller drives a reporter (open, one call per result, close), behind the licence check:
 * <code>report.txt</code> under <code>report.location</code>, one entry per unsuppressed violation in the configured
 * format, and the totals at its end.
 */
class TextReporterTest {

  /**
   * The absolute path is what the {filepath} placeholder should print, so entries are matched
   * against it.
   */
  private static final File _SOURCE =
      new File("src/test/resources/reports/project/src/main/java/com/example/Ledger.java").getAbsoluteFile(); //$NON-NLS-1$

  @TempDir
  Path _reportDir;

  @Test
  void reportTxtHoldsOneEntryPerViolationInTheConfiguredFormatAndTheTotals() throws Exception {
    // Fields are separated by "|" so each expected line can be written out in full.
    TextReporter reporter = reporter("{filepath}|{filename}|{startline}|{ruleid}|{message}|{author}{eol}"); //$NON-NLS-1$

    // The reporter is used without a context here; null goes to every call.
    reporter.openReport(null);
    reporter.reportResult(violation("PB.AECB", 17, "Avoid empty blocks", "John Doe"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    reporter.reportResult(violation("UC.UIMPORT", 10, "Unused field", null), null); //$NON-NLS-1$ //$NON-NLS-2$
    JtestCodingStandardsViolation suppressed = violation("PB.AECB", 22, "Avoid empty blocks", null); //$NON-NLS-1$ //$NON-NLS-2$
    // The suppr.type attribute marks this violation as suppressed, so it must not appear in the
    // report.
    suppressed.addAttribute("suppr.type", "line"); //$NON-NLS-1$ //$NON-NLS-2$
    reporter.reportResult(suppressed, null);
    reporter.closeReport(null);

    List<String> lines = Files.readAllLines(_reportDir.resolve("report.txt"), StandardCharsets.UTF_8); //$NON-NLS-1$
    String sReport = String.join("\n", lines); //$NON-NLS-1$
    assertTrue(lines.contains(_SOURCE.getPath() + "|Ledger.java|17|PB.AECB|Avoid empty blocks|John Doe"), sReport); //$NON-NLS-1$
    // A violation without an auth attribute prints "N/A" for {author}.
    assertTrue(lines.contains(_SOURCE.getPath() + "|Ledger.java|10|UC.UIMPORT|Unused field|N/A"), sReport); //$NON-NLS-1$
    assertEquals(2, lines.stream().filter(sLine -> sLine.startsWith(_SOURCE.getPath())).count(), sReport);
    assertTrue(lines.contains("Static analysis violations: 2"), sReport); //$NON-NLS-1$
    // The totals close the report, so the last line starts with them.
    assertTrue(lines.get(lines.size() - 1).startsWith("Total violations: 2."), sReport); //$NON-NLS-1$
  }

  @Test
  void aViolationFromLineOneThousandOnPrintsItsLineWithoutGrouping() throws Exception {
    TextReporter reporter = reporter("{filename}:{startline}:{ruleid}{eol}"); //$NON-NLS-1$

    reporter.openReport(null);
    // With 1234 as the line, {startline} must print "1234", not "1,234".
    reporter.reportResult(violation("PB.AECB", 1234, "Avoid empty blocks", null), null); //$NON-NLS-1$ //$NON-NLS-2$
    reporter.closeReport(null);

    List<String> lines = Files.readAllLines(_reportDir.resolve("report.txt"), StandardCharsets.UTF_8); //$NON-NLS-1$
    assertTrue(lines.contains("Ledger.java:1234:PB.AECB"), String.join("\n", lines)); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** A text reporter writing report.txt into _reportDir with the given format. */
  private TextReporter reporter(String sFormat) {
    Properties prefs = new Properties();
    prefs.setProperty(TextReporter.ENABLED_KEY, "true"); //$NON-NLS-1$
    prefs.setProperty("report.location", _reportDir.toString()); //$NON-NLS-1$
    prefs.setProperty(TextReporter.FORMAT_KEY, sFormat);
    // The factory reads its preferences through the supplier passed in.
    return (TextReporter) new TextReporter.ReporterFactory().getService(() -> prefs);
  }

  private static JtestCodingStandardsViolation violation(String sRuleId, int iLine, String sMessage, String sAuthor) {
    Map<String, String> attributes = new HashMap<>();
    if (sAuthor != null) {
      attributes.put("auth", sAuthor); //$NON-NLS-1$
    }
    // The location starts and ends on the same line, at column 0.
    return new JtestCodingStandardsViolation(sMessage, new ResultLocation(javaFile("Ledger.java"), iLine, 0, iLine, 0), "java", //$NON-NLS-1$
        attributes, sRuleId, "java", "com.ellelia.jtest.standards"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static JavaFile javaFile(String sName) {
    File project = new File("src/test/resources/reports/project").getAbsoluteFile(); //$NON-NLS-1$
    ContextTree tree = new ContextTree();
    // Every path in the project reports UTF-8 as its encoding.
    ContextProject contextProject = new ContextProject(tree, "ledger", project, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(project, "src/main/java"); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    // The compilation names only the source root; all other path lists are empty.
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, none, none, none, none, none, none);
    return new JavaFile(tree, contextProject, contextProject, new File(sourceRoot, "com/example/" + sName), compilation); //$NON-NLS-1$
  }
}
