/*
 * Removes repeated rule violations from a results list. Each violation that is not flow analysis
 * becomes a ResultSignature built from hashed rule id, message, path and name plus its source
 * range. The shared IResultIndexer then reports whether that signature was seen before, and
 * already seen violations are dropped from the list in place. Signatures build up across process
 * calls until notifyEndReached resets the indexer, and two static counters feed the progress
 * message.
 */
package com.ellelia.jtest.duplremover;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.duplremover.indexer.IResultIndexer;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.controller.progress.PostProcessorCountFormatter;
import com.ellelia.xtest.common.controller.progress.ResultsProgressCountFormatter;
import com.ellelia.xtest.common.nls.NLS;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IFlowAnalysisViolation;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class DuplRemover extends JtestResultPostProcessor implements IJtestLogger {

  /**
   * Static, so every instance shares it; it counts dropped violations and is read by the count
   * formatter.
   */
  private static int _REMOVED_RESULTS = 0;

  private static int _TOTAL_RESULTS = 0;

  @Override
  public String getName() {
    return Messages.POSTPROCESSOR_NAME;
  }

  @Override
  protected ResultsProgressCountFormatter getCountFormatter(IParasoftServiceContext context) {
    return new PostProcessorCountFormatter() {
      @Override
      protected String getMessage(String baseTickInfo, int violations) {
        // Ignores both arguments and shows the static counters; e.g. after 3 violations of which 1
        // repeated, it passes 1 and 3.
        return NLS.getFormatted(Messages.REMOVED_VIOLATIONS, new Object[] {Integer.valueOf(_REMOVED_RESULTS), Integer.valueOf(_TOTAL_RESULTS)});
      }
    };
  }

  @Override
  public List<IResult> process(List<IResult> source, IResultsServiceContext context) {
    IResultIndexer indexer = ServiceUtil.getService(IResultIndexer.class);
    // Unchecked view, so each element must be an IRuleViolation or the read below throws
    // ClassCastException.
    List<IRuleViolation> results = (List<IRuleViolation>) (List) source;
    // By identity: equal violations are the duplicates of each other, and the first one stays.
    Set<IRuleViolation> duplicatedResults = Collections.newSetFromMap(new IdentityHashMap<IRuleViolation, Boolean>());
    int iSizeOfResults = results.size();
    for (int i = 0; i < iSizeOfResults; i++) {
      IRuleViolation viol = results.get(i);
      // Flow-analysis violations are neither counted nor checked, so they always stay in the list.
      if (!(viol instanceof IFlowAnalysisViolation)) {
        _TOTAL_RESULTS++;
        IResultLocation violLocation = viol.getResultLocation();
        // Must be an IJtestResource, and the rule id, message and path below must be non-null
        // because their hashCode is taken.
        IJtestResource testableInput = (IJtestResource) violLocation.getTestableInput();
        String sRuleId = viol.getRuleId();
        String sViolMessage = viol.getMessage();
        ISourceRange sourceRange = violLocation.getSourceRange();
        // -1 marks a missing range, so violations without a range that share rule, message and
        // file get one signature.
        int iStartLine = -1, iStartLineOffset = -1, iEndLine = -1, iEndLineOffset = -1;
        if (sourceRange != null) {
          iStartLine = sourceRange.getStartLine();
          iStartLineOffset = sourceRange.getStartLineOffset();
          iEndLine = sourceRange.getEndLine();
          iEndLineOffset = sourceRange.getEndLineOffset();
        }
        String sPath = testableInput.getResource().getPath();
        // check records the signature and returns false only if it was already there, so the first
        // occurrence stays; e.g. for A, B, A' with A' matching A, only A' is removed.
        if (!indexer.check(new ResultSignature(sRuleId.hashCode(), sViolMessage.hashCode(), sPath.hashCode(),
            testableInput.getName().hashCode(), iStartLine, iStartLineOffset, iEndLine, iEndLineOffset))) {
          duplicatedResults.add(viol);
          _REMOVED_RESULTS++;
          debug(MessageFormat.format("Removes duplicated result: RuleId = {0}; File = {1}; Position = [{2}{3}{4}][{5}{6}{7}]; Message = {8}", sRuleId, sPath, iStartLine, ":", iStartLineOffset, iEndLine, ":", iEndLineOffset, sViolMessage));
        }
      }
    }
    // Edits the caller's list in place, so it must be mutable.
    source.removeAll(duplicatedResults);
    return source;
  }

  @Override
  protected boolean verifyProcessor(IParasoftServiceContext context) {
    return true;
  }

  @Override
  protected boolean isPostProcessRequired(IResult result) {
    if (result instanceof IRuleViolation) {
      return true;
    }
    return false;
  }

  public IResultAttributes adapt(IAttributedResult result) {
    return null;
  }

  @Override
  protected void notifyEndReached(ITestConfigurationServiceContext context) {
    IResultIndexer indexer = ServiceUtil.getService(IResultIndexer.class);
    // Clears the signatures before the superclass finishes, so the next run does not count its
    // results as repeats of this one.
    indexer.reset();
    super.notifyEndReached(context);
  }
}
