package com.ellelia.jtest.xtest.results.locations;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.coverage.api.results.ICoverageInfo;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IMetricsResult;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.ITestableInfo;
import com.ellelia.xtest.results.api.IViolation;
import com.ellelia.xtest.scope.api.IScopeResult;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITestLocation;

public final class ResultLocationUtil {
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(ResultLocationUtil.class);

  private ResultLocationUtil() {
    // intentionally do nothing - contains only static methods
  }

  /**
   * Gets the testable input for the result object.
   * @param result Result being considered.
   * @return The testable input or null if the testable input did not exist for the result
   *         object or if the result was not recognized.
   */
  public static ITestableInput getTestableInput(IResult result) {
    // Branch order decides the result for objects implementing several of these interfaces: the
    // first matching check wins, so IViolation takes precedence.
    if (result instanceof IViolation) {
      IResultLocation loc = ((IViolation)result).getResultLocation();
      if (loc != null) {
        return loc.getTestableInput();
      } else {
        // Only violations log a missing location; metrics and execution results without one fall
        // through to null silently.
        _LOGGER.warn("Null result location.");
      }
    } else if (result instanceof IScopeResult) {
      return ((IScopeResult)result).getInput();
    } else if (result instanceof ITestableInfo) {
      return ((ITestableInfo)result).getTestableInput();
    } else if (result instanceof ICoverageInfo) {
      return ((ICoverageInfo)result).getInput();
    } else if (result instanceof IMetricsResult) {
      IResultLocation resLoc = ((IMetricsResult)result).getResultLocation();
      if (resLoc != null) {
        return resLoc.getTestableInput();
      }
    } else if (result instanceof IExecutionResult) {
      final IExecutionResult execResult = (IExecutionResult)result;
      // Assumes every execution result has a test; only the test location may be null here.
      final ITestLocation testLocation = execResult.getTest().getTestLocation();
      if (testLocation != null) {
        return testLocation.getInput();
      }
    }

    // Also reached for a null result, since instanceof is false for null.
    return null;
  }

}
