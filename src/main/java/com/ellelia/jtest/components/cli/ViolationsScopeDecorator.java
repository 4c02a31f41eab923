/*
 * Computes the code scope around each Java rule violation and stores it on the violation for later
 * reuse. For every result that passes isPostProcessRequired, it finds the source file and its
 * encoding, asks ViolationScopeCalculator for the enclosing range, and writes that range's string
 * dump as the "ctx" attribute. JtestQuickFixPostProcessor reads this attribute before computing
 * the range itself. The step is on unless a preference turns it off, and shutdown clears the
 * calculator's caches.
 */
package com.ellelia.jtest.components.cli;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.components.uicli.quickfix.ExtractCodeDataException;
import com.ellelia.jtest.components.uicli.quickfix.ViolationScopeCalculator;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.common.TestableInputUtil;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.common.encoding.FileEncodingHelper;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IMetricsViolation;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceWithShutdown;

import java.io.File;
import java.util.List;

public class ViolationsScopeDecorator extends JtestResultPostProcessor
    implements IJtestLogger, IParasoftServiceWithShutdown {

  public static final String POSTPROCESSOR_NAME = "Violations Scope Decorator";

  @Override
  protected List<IResult> process(List<IResult> results, IResultsServiceContext context) {
    JProfiler.Token t = JProfiler.begin("postAnalyzer", "ViolationsScopeDecorator:process");
    for (IResult result : results) {
      // The cast relies on every result here being an IRuleViolation, the only kind
      // isPostProcessRequired accepts.
      IRuleViolation ruleViolation = (IRuleViolation) result;
      ITestableInput testableInput = ruleViolation.getResultLocation().getTestableInput();
      File sourceFile = TestableInputUtil.getFile(testableInput);
      // A violation with no backing file is skipped and gets no "ctx" attribute.
      if (sourceFile == null) {
        continue;
      }
      // The encoding is resolved per input so the calculator reads the file with the same
      // character set the analysis used.
      String fileEncoding = TestableInputUtil.getEncoding(testableInput, new FileEncodingHelper(context));
      try {
        SourceRange sourceRange = ViolationScopeCalculator.getViolationScopeRange((IRuleViolation) result, sourceFile.toPath(), fileEncoding);
        if (sourceRange == null) {
          // With no range the violation keeps no "ctx" attribute, so the quick-fix processor falls
          // back to computing the range itself.
          warn(String.format("Violation scope range is null for %s rule (%s)",
              ruleViolation.getRuleId(), sourceFile.getAbsolutePath()));
          continue;
        }
        // store the calculated scope so later processing can reuse it
        ruleViolation.addAttribute("ctx", SourceRange.dumpToString(sourceRange));
      } catch (ExtractCodeDataException e) {
        // A failure on one violation is logged and the loop moves on to the next, so one bad file
        // does not stop the rest.
        error(String.format("Error while processing violation scope for %s rule (%s)", ruleViolation.getRuleId(), sourceFile.getAbsolutePath()), e);
      }
    }
    t.finished();
    // The same list is returned; violations are changed in place through addAttribute.
    return results;
  }

  @Override
  protected boolean verifyProcessor(IParasoftServiceContext context) {
    // Enabled by default. Boolean.parseBoolean is true only for "true" in any letter case, so any
    // other value disables the step.
    return Boolean.parseBoolean(context.getPreferences().getProperty("jtest.violationScopePostprocessorEnabled", Boolean.TRUE.toString()));
  }

  @Override
  protected boolean isPostProcessRequired(IResult result) {
    if (!(result instanceof IRuleViolation)) {
      return false;
    }
    if (result instanceof IMetricsViolation) {
      return false;
    }
    return ((IRuleViolation) result).getLanguageId().equalsIgnoreCase("java");
  }

  @Override
  public IResultAttributes adapt(IAttributedResult result) {
    return null;
  }

  @Override
  public String getName() {
    return POSTPROCESSOR_NAME;
  }

  @Override
  public void shutdown() {
    // ViolationScopeCalculator is also called by the quick-fix processor, so clearing its static
    // caches here affects both.
    debug("Cleaning ViolationScopeCalculator caches");
    ViolationScopeCalculator.clearCache();
  }

  @Override
  public void postShutdown() {
  }

}
