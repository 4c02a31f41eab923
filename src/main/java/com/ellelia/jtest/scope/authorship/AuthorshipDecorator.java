/*
 * Runs as a result post-processor over rule violations, asking the authorship computer services
 * found in the results context. A violation is skipped when it already carries the attribute or
 * has no location; otherwise the enabled computers are asked in list order over its line range, or
 * over the whole input when it has no range. A computer that throws is logged at debug level and
 * the next one is tried.
 */
package com.ellelia.jtest.scope.authorship;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.util.postprocessor.JtestResultPostProcessor;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.scope.api.authorship.AuthorshipComputerException;
import com.ellelia.xtest.scope.api.authorship.IAuthorshipComputer;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.List;

/**
 * Stores the author of each rule violation's lines as its "auth" attribute, the one that reporters print. The
 * author is the first answer of the authorship computers (in ranking order) that are not switched off by their
 * preference key; a violation that already has an author keeps it.
 */
public class AuthorshipDecorator extends JtestResultPostProcessor implements IJtestLogger {

  static final String AUTHOR_ATTRIBUTE = "auth"; //$NON-NLS-1$

  private static final String POSTPROCESSOR_NAME = "Authorship Decorator"; //$NON-NLS-1$

  @Override
  protected List<IResult> process(List<IResult> results, IResultsServiceContext context) {
    List<IAuthorshipComputer> computers = ServiceUtil.getServices(IAuthorshipComputer.class, context);
    for (IResult result : results) {
      // isPostProcessRequired accepts only rule violations, and this cast assumes the list holds
      // only those.
      IRuleViolation violation = (IRuleViolation) result;
      IResultLocation location = violation.getResultLocation();
      // With no location there is neither an input nor a range to ask about.
      if (violation.getAttribute(AUTHOR_ATTRIBUTE) != null || location == null) {
        continue;
      }
      String sAuthor = findAuthor(computers, location.getTestableInput(), location.getSourceRange(), context);
      if (sAuthor != null) {
        violation.addAttribute(AUTHOR_ATTRIBUTE, sAuthor);
      }
    }
    return results;
  }

  private String findAuthor(List<IAuthorshipComputer> computers, ITestableInput input, ISourceRange range,
      IParasoftServiceContext context) {
    for (IAuthorshipComputer computer : computers) {
      if (!isEnabled(computer, context)) {
        continue;
      }
      try {
        String sAuthor = range == null
            ? computer.lastAuthor(input)
            : computer.lastAuthor(input, range.getStartLine(), Math.max(range.getStartLine(), range.getEndLine()));
        if (sAuthor != null) {
          return sAuthor;
        }
      } catch (AuthorshipComputerException exc) {
        // The failure only moves the search on to the next computer; it does not end it.
        debug("No authorship from " + computer.getKey() + ": " + exc); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    return null;
  }

  private static boolean isEnabled(IAuthorshipComputer computer, IParasoftServiceContext context) {
    // Unset keys fall back to the computer's default; otherwise the value is trimmed and parsed
    // case-insensitively, so " TRUE " enables and anything but "true" disables.
    String sValue = context.getPreferences().getProperty(computer.getKey());
    return sValue == null ? computer.isDefaultEnabled() : Boolean.parseBoolean(sValue.trim());
  }

  @Override
  protected boolean verifyProcessor(IParasoftServiceContext context) {
    // Without any authorship computer the processor has nothing to ask, so it reports itself
    // unusable.
    return !ServiceUtil.getServices(IAuthorshipComputer.class, context).isEmpty();
  }

  @Override
  protected boolean isPostProcessRequired(IResult result) {
    return result instanceof IRuleViolation;
  }

  @Override
  public IResultAttributes adapt(IAttributedResult result) {
    return null;
  }

  @Override
  public String getName() {
    return POSTPROCESSOR_NAME;
  }
}
