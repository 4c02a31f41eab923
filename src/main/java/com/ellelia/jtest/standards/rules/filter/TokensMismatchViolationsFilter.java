/*
 * Post-processes a list of results by dropping coding-standards violations that carry a
 * tokensMismatch attribute and passing every other result through in its original order.
 * isPostProcessRequired picks which results go to the processor: rule violations that are not
 * flow-analysis violations. verifyProcessor accepts any context, and getName reads the display
 * name from Messages.
 */
package com.ellelia.jtest.standards.rules.filter;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IFlowAnalysisViolation;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter, removing violations marked with a text tokens mismatch - if token is detected
 * incorrectly, violation points at not expected place in source.
 */
public class TokensMismatchViolationsFilter extends JtestResultPostProcessor implements IJtestLogger {

  @Override
  protected List<IResult> process( List<IResult> source, IResultsServiceContext context ) {
    // A new list is built, and the source list is not modified.
    List<IResult> result = new ArrayList<IResult>();
    for (IResult resultViolation : source) {
      if (resultViolation instanceof JtestCodingStandardsViolation) {
        JtestCodingStandardsViolation violation = (JtestCodingStandardsViolation)resultViolation;
        // Only presence is tested, so any non-null attribute value drops the violation, whatever
        // its content.
        if (violation.getAttribute("tokensMismatch") != null) {
          // The drop is logged at debug level with the result and its rule id, then continue skips
          // the add below.
          debug("Due to text tokens mismatch filtering out the violation: " + resultViolation + " for rule: "
                + ((JtestCodingStandardsViolation)resultViolation).getRuleId());

          continue;
        }
      }
      result.add(resultViolation);
    }
    return result;
  }

  @Override
  protected boolean verifyProcessor( IParasoftServiceContext context ) {
    return true;
  }

  @Override
  protected boolean isPostProcessRequired( IResult result ) {
    // A flow-analysis violation returns false here even though it is also a rule violation.
    if (result instanceof IRuleViolation && !(result instanceof IFlowAnalysisViolation)) {
      return true;
    }
    return false;
  }

  public IResultAttributes adapt( IAttributedResult iAttributedResult ) {
    return null;
  }

  public String getName() {
    return Messages.TOKENS_MISMATCH_FILTER_NAME;
  }

}
